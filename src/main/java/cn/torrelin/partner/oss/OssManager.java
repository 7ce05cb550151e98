package cn.torrelin.partner.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;

/**
 * An OSS client with STS credentials: uploads a file as key "images/{time}_{file name}" and signs URLs. The endpoint
 * keeps its scheme; without one it is https.
 */
public class OssManager {
    private final OSSClient client;
    private final String bucket;

    public OssManager(Context context, String bucket, String accessKeyId, String accessKeySecret, String securityToken, String endpoint) {
        this.bucket = bucket;
        client = new OSSClient(context, endpoint.contains("://") ? endpoint : "https://" + endpoint,
                new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken));
    }

    /** The picture is uploaded as it is: its rotation is already in its EXIF. */
    public void uploadImage(String bucket, int degree, String path, UploadObserver observer) {
        uploadImage(bucket, path, observer);
    }

    /** Progress in percent, then the object's key. */
    public void uploadImage(String bucket, String path, UploadObserver observer) {
        String key = "images/" + System.currentTimeMillis() + "_" + new File(path).getName();
        PutObjectRequest request = new PutObjectRequest(bucket, key, path);
        request.setProgressCallback((r, done, total) -> observer.onNext(total > 0 ? (int) (done * 100 / total) : 0));
        client.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest r, PutObjectResult result) {
                observer.onCompleted(key);
            }

            @Override
            public void onFailure(PutObjectRequest r, ClientException client, ServiceException service) {
                Exception e = service != null ? service : client;
                observer.onError(e == null ? "上传失败" : e.getMessage());
            }
        });
    }

    public String getPublicURL(String key) {
        return client.presignPublicObjectURL(bucket, key);
    }

    /** Signed for an hour; "" when it cannot be signed. */
    public String getPrivateURL(String key) {
        try {
            return client.presignConstrainedObjectURL(bucket, key, 3600);
        } catch (ClientException e) {
            return "";
        }
    }
}
