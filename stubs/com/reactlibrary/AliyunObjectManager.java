// Stand-in for aliyun-oss-react-native's object manager (npm-only, not served here): object calls over the served OSS SDK.
package com.reactlibrary;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.model.CopyObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.OSSObjectSummary;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import java.util.Map;

public class AliyunObjectManager {
    private final OSS oss;

    public AliyunObjectManager(OSS oss) { this.oss = oss; }

    /** Resolves the object's metadata headers as strings. */
    public void asyncHeadObject(String bucketName, String objectKey, Promise promise) {
        Oss.run(promise, () -> {
            WritableMap m = Arguments.createMap();
            for (Map.Entry<String, Object> e : oss.headObject(new HeadObjectRequest(bucketName, objectKey)).getMetadata().getRawMetadata().entrySet())
                m.putString(e.getKey(), String.valueOf(e.getValue()));
            return m;
        });
    }

    /** options: prefix, marker, delimiter, maxkeys. Resolves [{key, size, eTag}]. */
    public void asyncListObjects(String bucketName, ReadableMap options, Promise promise) {
        Oss.run(promise, () -> {
            ListObjectsRequest r = new ListObjectsRequest(bucketName);
            if (options != null) {
                if (options.hasKey("prefix")) r.setPrefix(options.getString("prefix"));
                if (options.hasKey("marker")) r.setMarker(options.getString("marker"));
                if (options.hasKey("delimiter")) r.setDelimiter(options.getString("delimiter"));
                if (options.hasKey("maxkeys")) r.setMaxKeys(options.getInt("maxkeys"));
            }
            WritableArray a = Arguments.createArray();
            for (OSSObjectSummary s : oss.listObjects(r).getObjectSummaries()) {
                WritableMap m = Arguments.createMap();
                m.putString("key", s.getKey());
                m.putDouble("size", s.getSize());
                m.putString("eTag", s.getETag());
                a.pushMap(m);
            }
            return a;
        });
    }

    /** options: headers of the copy's new metadata. Resolves the copy's ETag. */
    public void asyncCopyObject(String srcBucketName, String srcObjectKey, String destBucketName, String destObjectKey, ReadableMap options, Promise promise) {
        Oss.run(promise, () -> {
            CopyObjectRequest r = new CopyObjectRequest(srcBucketName, srcObjectKey, destBucketName, destObjectKey);
            if (options != null && options.keySetIterator().hasNextKey()) r.setNewObjectMetadata(Oss.meta(Oss.map(options)));
            return oss.copyObject(r).getETag();
        });
    }

    public void doesObjectExist(String bucketName, String objectKey, Promise promise) {
        Oss.run(promise, () -> oss.doesObjectExist(bucketName, objectKey));
    }

    public void asyncDeleteObject(String bucketName, String objectKey, Promise promise) {
        Oss.run(promise, () -> {
            oss.deleteObject(new DeleteObjectRequest(bucketName, objectKey));
            return true;
        });
    }
}
