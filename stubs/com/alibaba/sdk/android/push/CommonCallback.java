// Stand-in for the Aliyun push SDK (not served here); push cannot be had here.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
