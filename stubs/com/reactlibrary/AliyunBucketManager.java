// Stand-in for aliyun-oss-react-native's bucket manager (npm-only, not served here): bucket calls over the served OSS SDK.
package com.reactlibrary;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.model.CannedAccessControlList;
import com.alibaba.sdk.android.oss.model.CreateBucketRequest;
import com.alibaba.sdk.android.oss.model.DeleteBucketRequest;
import com.alibaba.sdk.android.oss.model.GetBucketACLRequest;
import com.alibaba.sdk.android.oss.model.ListBucketsRequest;
import com.alibaba.sdk.android.oss.model.OSSBucketSummary;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableArray;

public class AliyunBucketManager {
    private final OSS oss;

    public AliyunBucketManager(OSS oss) { this.oss = oss; }

    public void asyncCreateBucket(String bucketName, String acl, String region, Promise promise) {
        Oss.run(promise, () -> {
            CreateBucketRequest r = new CreateBucketRequest(bucketName);
            if (acl != null) r.setBucketACL(CannedAccessControlList.parseACL(acl));
            if (region != null) r.setLocationConstraint(region);
            oss.createBucket(r);
            return true;
        });
    }

    public void asyncGetBucketACL(String bucketName, Promise promise) {
        Oss.run(promise, () -> oss.getBucketACL(new GetBucketACLRequest(bucketName)).getBucketACL());
    }

    /** Resolves the bucket names. */
    public void asyncListBuckets(Promise promise) {
        Oss.run(promise, () -> {
            WritableArray a = Arguments.createArray();
            for (OSSBucketSummary b : oss.listBuckets(new ListBucketsRequest()).getBuckets()) a.pushString(b.name);
            return a;
        });
    }

    public void asyncDeleteBucket(String bucketName, Promise promise) {
        Oss.run(promise, () -> {
            oss.deleteBucket(new DeleteBucketRequest(bucketName));
            return true;
        });
    }
}
