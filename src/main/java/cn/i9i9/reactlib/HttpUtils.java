package cn.i9i9.reactlib;

import com.google.gson.Gson;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Shared client and Gson of the bundle update service.
 */
public class HttpUtils {
    public static final OkHttpClient okHttpClient = new OkHttpClient();
    public static final Gson gson = new Gson();

    /**
     * A POST of body as JSON; the caller executes or enqueues it.
     */
    public static Call post(String url, Object body) {
        return okHttpClient.newCall(new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(body))).build());
    }
}
