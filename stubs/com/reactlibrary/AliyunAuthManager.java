// Stand-in for aliyun-oss-react-native's auth manager (npm-only, not served here): builds an OSSClient of the
// served OSS SDK from the given credentials and hands it to the listener.
package com.reactlibrary;

import android.content.Context;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.facebook.react.bridge.ReadableMap;

public class AliyunAuthManager {
    public interface AuthListener {
        void onAuthFinished(OSS oss);
    }

    private final Context context;
    private final AuthListener listener;

    public AliyunAuthManager(Context context, AuthListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** The signature is sent as given, with the access key, for every request. */
    public void initWithSigner(String signature, String accessKey, String endPoint, ReadableMap conf) {
        init(endPoint, new OSSCustomSignerCredentialProvider() {
            @Override
            public String signContent(String content) {
                return "OSS " + accessKey + ":" + signature;
            }
        }, conf);
    }

    @SuppressWarnings("deprecation")
    public void initWithPlainTextAccessKey(String accessKeyId, String accessKeySecret, String endPoint, ReadableMap conf) {
        init(endPoint, new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret), conf);
    }

    public void initWithSecurityToken(String securityToken, String accessKeyId, String accessKeySecret, String endPoint, ReadableMap conf) {
        init(endPoint, new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken), conf);
    }

    public void initWithServerSTS(String serverUrl, String endPoint, ReadableMap conf) {
        init(endPoint, new OSSAuthCredentialsProvider(serverUrl), conf);
    }

    /** conf: optional maxRetryCount and timeoutIntervalForRequest (seconds). */
    private void init(String endPoint, OSSCredentialProvider provider, ReadableMap conf) {
        ClientConfiguration c = new ClientConfiguration();
        if (conf != null && conf.hasKey("maxRetryCount")) c.setMaxErrorRetry(conf.getInt("maxRetryCount"));
        if (conf != null && conf.hasKey("timeoutIntervalForRequest")) {
            c.setConnectionTimeout(conf.getInt("timeoutIntervalForRequest") * 1000);
            c.setSocketTimeout(conf.getInt("timeoutIntervalForRequest") * 1000);
        }
        String url = endPoint.startsWith("http") ? endPoint : "https://" + endPoint;
        listener.onAuthFinished(new OSSClient(context, url, provider, c));
    }
}
