package cn.i9i9.man;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each analytics request and the status and body of its reply (debug builds only).
 */
class LoggingInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        Log.d("ManService", request.method() + " " + request.url() + " -> " + response.code() + " "
                + response.peekBody(4096).string());
        return response;
    }
}
