/*
 * Bridges an object-storage SDK to JavaScript as the native module "RNAliyunOSS". The initWith*
 * methods pass credentials to AliyunAuthManager, which builds an OSS client and reports it through
 * its listener. init then builds the bucket, object, upload and download managers from that
 * client. The remaining methods forward their arguments and promise to one of those managers. Any
 * exception thrown while forwarding, including calls made before the managers exist, rejects the
 * promise.
 */
package cn.i9i9.reactlib.oss;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.reactlibrary.AliyunAuthManager;
import com.reactlibrary.AliyunBucketManager;
import com.reactlibrary.AliyunDownloadManager;
import com.reactlibrary.AliyunObjectManager;
import com.reactlibrary.AliyunUploadManager;

/**
 * Every transfer, bucket and object call depends on the managers built in init. They exist only
 * after one of the initWith* methods has finished authenticating and the listener has fired;
 * before that, each call rejects its promise.
 */
public class RNAliyunOssModule extends ReactContextBaseJavaModule {

    /**
     * Created in the constructor and kept for the module's lifetime. All four initWith* methods go
     * through this one object.
     */
    private AliyunAuthManager mAuth;
    /**
     * Set only by init. privateUrl uses it directly instead of going through a manager.
     */
    private OSS mOSS;
    private AliyunBucketManager mBucketManager;
    private AliyunObjectManager mObjectManager;
    private AliyunUploadManager mUploadManager;
    private AliyunDownloadManager mDownloadManager;

    public RNAliyunOssModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // The callback is the only path to init, so the managers appear only after authentication
        // completes, on whatever thread the auth manager reports from.
        mAuth = new AliyunAuthManager(reactContext.getApplicationContext(), new AliyunAuthManager.AuthListener() {
            @Override
            public void onAuthFinished(OSS oss) {
                init(oss);
            }
        });
    }

    @Override
    public String getName() {
        return "RNAliyunOSS";
    }

    @ReactMethod
    public void enableDevMode() {
        // Turns on the SDK's logging for the whole process. No promise is returned.
        OSSLog.enableLog();
    }

    /**
     * Each successful authentication replaces the client and all four managers together. A later
     * initWith* call therefore switches every following transfer to the new credentials.
     */
    private void init(OSS oss) {
        mOSS = oss;
        mBucketManager = new AliyunBucketManager(oss);
        mObjectManager = new AliyunObjectManager(mOSS);
        mUploadManager = new AliyunUploadManager(mOSS);
        mDownloadManager = new AliyunDownloadManager(mOSS);
    }

    @ReactMethod
    public void initWithSigner(String signature, String accessKey, String endPoint, ReadableMap options) {
        // Takes no promise, so JavaScript is not told when or whether authentication finishes.
        // Transfer calls made too early reject.
        mAuth.initWithSigner(signature, accessKey, endPoint, options);
    }

    @ReactMethod
    public void initWithPlainTextAccessKey(String accessKeyId, String accessKeySecret, String endPoint, ReadableMap options) {
        // Hands the key pair and endpoint to the auth manager. The options map is forwarded
        // unchanged.
        mAuth.initWithPlainTextAccessKey(accessKeyId, accessKeySecret, endPoint, options);
    }

    @ReactMethod
    public void initWithSecurityToken(String securityToken, String accessKeyId, String accessKeySecret, String endPoint, ReadableMap options) {
        // Like initWithPlainTextAccessKey, but adds a security token to the key pair.
        mAuth.initWithSecurityToken(securityToken, accessKeyId, accessKeySecret, endPoint, options);
    }

    @ReactMethod
    public void initWithServerSTS(String serverUrl, String endPoint, ReadableMap options) {
        // Passes a server URL instead of keys, so the auth manager obtains credentials from that
        // server.
        mAuth.initWithServerSTS(serverUrl, endPoint, options);
    }

    @ReactMethod
    public void asyncUpload(String bucketName, String objectKey, String filePath, ReadableMap headers, Promise promise) {
        try {
            // Upload, append, resumable and part uploads pass the React context along with the
            // headers. The upload manager settles the promise itself when the transfer ends.
            mUploadManager.asyncUpload(getReactApplicationContext(), bucketName, objectKey, filePath, headers, promise);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void asyncAppendObject(String bucketName, String objectKey, String textData, ReadableMap headers, Promise promise) {
        try {
            // textData is the content appended to the object, as opposed to the file path the
            // other upload methods take.
            mUploadManager.asyncAppendObject(getReactApplicationContext(), bucketName, objectKey, textData, headers, promise);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void asyncResumableUpload(String bucketName, String objectKey, String filePath, ReadableMap headers, Promise promise) {
        try {
            mUploadManager.asyncResumableUpload(getReactApplicationContext(), bucketName, objectKey, filePath, headers, promise);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void initMultipartUpload(String bucketName, String objectKey, Promise promise) {
        try {
            // Starting, aborting and listing multipart uploads takes no context or headers. The
            // uploadId returned here is the one multipartUpload, abortMultipartUpload and
            // listParts expect.
            mUploadManager.initMultipartUpload(bucketName, objectKey, promise);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void multipartUpload(String bucketName, String objectKey, String uploadId, String partNumber, ReadableMap headers, Promise promise) {
        try {
            // partNumber arrives as a String and is passed on unparsed.
            mUploadManager.multipartUpload(getReactApplicationContext(), bucketName, objectKey, uploadId, partNumber, headers, promise);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void abortMultipartUpload(String bucketName, String objectKey, String uploadId, Promise promise) {
        try {
            mUploadManager.abortMultipartUpload(bucketName, objectKey, uploadId, promise);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void listParts(String bucketName, String objectKey, String uploadId, Promise promise) {
        try {
            mUploadManager.listParts(bucketName, objectKey, uploadId, promise);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void asyncDownload(String bucketName, String objectKey, String filePath, ReadableMap headers, Promise promise) {
        try {
            // Writes the object to filePath. The download manager settles the promise.
            mDownloadManager.asyncDownload(getReactApplicationContext(), bucketName, objectKey, filePath, headers, promise);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void asyncCreateBucket(String bucketName, String acl, String storageClass, Promise promise) {
        try {
            // Bucket calls go to the bucket manager, and acl and storageClass are passed as the
            // raw strings JavaScript sent.
            mBucketManager.asyncCreateBucket(bucketName, acl, storageClass, promise);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void asyncGetBucketACL(String bucketName, Promise promise) {
        try {
            mBucketManager.asyncGetBucketACL(bucketName, promise);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void asyncListBuckets(Promise promise) {
        try {
            // Takes no bucket name, and only the promise is forwarded.
            mBucketManager.asyncListBuckets(promise);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void asyncDeleteBucket(String bucketName, Promise promise) {
        try {
            mBucketManager.asyncDeleteBucket(bucketName, promise);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void asyncHeadObject(String bucketName, String objectKey, Promise promise) {
        try {
            // Object calls go to the object manager, which resolves or rejects the promise itself.
            mObjectManager.asyncHeadObject(bucketName, objectKey, promise);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void asyncListObjects(String bucketName, ReadableMap options, Promise promise) {
        try {
            mObjectManager.asyncListObjects(bucketName, options, promise);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void asyncCopyObject(String srcBucketName, String srcObjectKey, String dstBucketName, String dstObjectKey, ReadableMap options, Promise promise) {
        try {
            // The source and destination may be in different buckets, and the options map is
            // forwarded unchanged.
            mObjectManager.asyncCopyObject(srcBucketName, srcObjectKey, dstBucketName, dstObjectKey, options, promise);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void doesObjectExist(String bucketName, String objectKey, Promise promise) {
        try {
            mObjectManager.doesObjectExist(bucketName, objectKey, promise);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void asyncDeleteObject(String bucketName, String objectKey, Promise promise) {
        try {
            mObjectManager.asyncDeleteObject(bucketName, objectKey, promise);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void privateUrl(String bucketName, String objectKey, Promise promise) {
        try {
            // 1000 * 60 * 60 evaluates to 3,600,000, and that value is passed as the expiry
            // argument when presigning the URL.
            long time = 1000 * 60 * 60;
            // Unlike the other calls, this one resolves synchronously with the signed URL string.
            // If called before authentication, mOSS is null and the promise is rejected.
            promise.resolve(mOSS.presignConstrainedObjectURL(bucketName, objectKey, time));
        } catch (Exception e) {
            promise.reject(e);
        }
    }
}
