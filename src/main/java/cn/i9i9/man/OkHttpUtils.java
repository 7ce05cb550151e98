/*
 * Talks to the analytics backend over OkHttp. auth gets an access token, signed with an MD5 of the
 * app key, timestamp, device id and app secret, and stores it on ManService. work and workTest
 * post batches of queued records with that token as query parameters, and some failed uploads
 * clear the token so that isAuth turns false and auth runs again. The client is built once and
 * reused, and the host is read again from shared preferences on each request. Every call blocks in
 * execute(), so they run on a background thread such as UploadManager's executor.
 */
package cn.i9i9.man;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Builds and sends the auth, batch upload and raw upload requests. The host is chosen on every
 * call.
 */
class OkHttpUtils {
    /**
     * Fallback hosts, used when no HOST preference is stored; the test host is picked while
     * ManService reports debug mode.
     */
    private static final String HTTP_HOST = "https://api.example";
    private static final String HTTP_HOST_DEBUG = "https://api-test.example";

    /**
     * Built on first use by init(); volatile so a client assigned on one thread is seen by others.
     */
    private volatile OkHttpClient client;

    /**
     * The app's host setting (Config_file/HOST) when one is set, else the analytics host.
     */
    private static String host() {
        String host = ManService.getInstance().getContext().getSharedPreferences("Config_file", Context.MODE_PRIVATE).getString("HOST", "");
        // Trailing slashes are stripped so that appending a path such as /auth/getToken yields a
        // single slash; a stored value ending in two slashes loses both.
        return TextUtils.isEmpty(host) ? ManService.getInstance().isDebug() ? HTTP_HOST_DEBUG : HTTP_HOST : host.replaceAll("/+$", "");
    }

    private static OkHttpUtils okHttpUtils;

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static OkHttpUtils getInstance() {
        if (okHttpUtils == null) {
            synchronized (OkHttpUtils.class) {
                okHttpUtils = new OkHttpUtils();
            }
        }
        return okHttpUtils;
    }

    /**
     * Builds the client on first use; later calls return the same client, so its connection pool
     * is shared by auth and both uploads.
     */
    public OkHttpClient getClient() {
        if (client == null) {
            init();
        }
        return client;
    }

    public void setAuthEntity(AuthEntity authEntity) {
        ManService.getInstance().setAuthEntity(authEntity);
    }

    /**
     * True only when a token is stored, is non-empty and expires more than ten minutes (600000 ms)
     * from now; for example, a token that lapses in five minutes counts as not authenticated, so
     * it is renewed before an upload is tried.
     */
    public boolean isAuth() {
        return ManService.getInstance().getAuthEntity() != null
                && !TextUtils.isEmpty(ManService.getInstance().getAuthEntity().accessToken)
                && ManService.getInstance().getAuthEntity().accessTokenExpireTimeMils >
                (System.currentTimeMillis() + 10 * 60 * 1000);
    }

    private void init() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Keeps at most 2 idle connections, each closed after 5 idle minutes.
        builder.connectionPool(new ConnectionPool(2, 5, TimeUnit.MINUTES));
        // Debug模式下是否打印API信息
        if (ManService.getInstance().isDebug()) {
            builder.addInterceptor(new LoggingInterceptor());
        }
        client = builder.build();
    }

    /**
     * Runs on one thread at a time. Returns true only for a 2xx response whose parsed result
     * reports ok, after storing the new AuthEntity; network errors, a missing body and malformed
     * JSON are all swallowed and give false.
     */
    public synchronized boolean auth() {
        long ts = System.currentTimeMillis();
        // The same ts and uniqueId values go both into the signature and into their own query
        // parameters.
        HttpUrl httpUrl = HttpUrl.parse(host() +
                "/auth/getToken").newBuilder()
                .addQueryParameter("accessKey", ManService.getInstance().app_key)
                .addQueryParameter("sign",
                        toSign(ManService.getInstance().app_key, ts + "", ManService.getInstance().getUuid(),
                                ManService.getInstance().app_secret))
                .addQueryParameter("uniqueId", ManService.getInstance().getUuid())
                .addQueryParameter("ts", ts + "")
                .build();

        Request request = new Request.Builder()
                .addHeader("x-rpc-wrap", "1")
                .addHeader("content-type", "application/json;charset:utf-8")
                .url(httpUrl)
                .get()
                .build();
        // try-with-resources closes the response and its body on every path.
        try (Response response = getClient().newCall(request).execute()) {
            if (response.isSuccessful()) {
                String json = response.body().string();
                JsonResult<AuthEntity> jsonResult = GsonUtil.fromJson(json,
                        new TypeToken<JsonResult<AuthEntity>>() {
                        }.getType());
                if (jsonResult.isOk()) {
                    OkHttpUtils.getInstance().setAuthEntity(jsonResult.data);
                    return true;
                }
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * Sends each entity as one object {"data": manData, "version": manPara} inside a single JSON
     * array, so two entities give a two-element array. A stored AuthEntity is required: without
     * one, reading authVersion throws before the try block and the exception reaches the caller.
     * Returns true only when the result reports ok.
     */
    public boolean work(List<ManEntity> manEntities) {
        HttpUrl httpUrl = HttpUrl.parse(host() +
                "/userBehaviors").newBuilder()
                .addQueryParameter("av", ManService.getInstance().getAuthEntity().authVersion)
                .addQueryParameter("token", ManService.getInstance().getAuthEntity().accessToken)
                .build();
        List<Map<String, Object>> list = new ArrayList<>();
        for (ManEntity entity : manEntities) {
            Map<String, Object> map = new HashMap<>();
            map.put("data", entity.manData);
            map.put("version", entity.manPara);
            list.add(map);
        }
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                GsonUtil.toJson(list));
        Request request = new Request.Builder()
                .addHeader("x-rpc-wrap", "1")
                .addHeader("content-type", "application/json;charset:utf-8")
                .url(httpUrl)
                .post(requestBody)
                .build();
        try (Response response = getClient().newCall(request).execute()) {
            if (response.isSuccessful()) {
                String json = response.body().string();
                JsonResult<Integer> jsonResult = GsonUtil.fromJson(json,
                        new TypeToken<JsonResult<Integer>>() {
                        }.getType());
                if (jsonResult.isOk()) {
                    return true;
                } else {
                    // Dropping the token makes isAuth false, so the next upload cycle calls auth
                    // before posting.
                    OkHttpUtils.getInstance().setAuthEntity(null);
                }
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * Each string must itself be JSON; the strings are parsed and joined into one array, so the
     * inputs {"a":1} and {"b":2} are sent as [{"a":1},{"b":2}]. A string that fails to parse
     * throws before the try block. Unlike work, success is judged from the status code alone and
     * the body is not read.
     */
    public boolean workTest(List<String> manEntities) {
        HttpUrl httpUrl = HttpUrl.parse(host() +
                "/userBehaviors/upload").newBuilder()
                .addQueryParameter("av", ManService.getInstance().getAuthEntity().authVersion)
                .addQueryParameter("token", ManService.getInstance().getAuthEntity().accessToken)
                .build();
        JsonArray jsonArray = new JsonArray();
        for (String manEntity : manEntities) {
            jsonArray.add(new JsonParser().parse(manEntity));
        }
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                jsonArray.toString());
        Request request = new Request.Builder()
                .addHeader("content-type", "application/json;charset:utf-8")
                .url(httpUrl)
                .post(requestBody)
                .build();
        try (Response response = getClient().newCall(request).execute()) {
            if (response.isSuccessful()) {
                return true;
            } else {
                // Only a response code of 14003 clears the token; any other failure keeps it.
                if (14003 == response.code()) {
                    OkHttpUtils.getInstance().setAuthEntity(null);
                }
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * Hashes the query-style text accessKey=…&ts=…&uniqueId=…&token=…, with the app secret placed
     * in the token slot.
     */
    private String toSign(String app_key, String ts, String uuid, String app_secret) {
        return toMD5(String.format("accessKey=%s&ts=%s&uniqueId=%s&token=%s", app_key, ts, uuid, app_secret));
    }

    /**
     * Produces 32 lowercase hex characters, or an empty result if MD5 is unavailable; the text is
     * encoded with the platform default charset.
     */
    private String toMD5(String text) {
        String returnStr = "";
        StringBuffer ret = new StringBuffer("");
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(text.getBytes());
            byte[] digest = messageDigest.digest();
            for (int i = 0; i < digest.length; i++) {
                int b = digest[i];
                // Java bytes are signed, so a byte of -1 is turned into 255 before hex conversion.
                if (b < 0) {
                    b += 256;
                }
                // Pads single-digit values, so 10 becomes "0a" rather than "a" and every byte
                // takes exactly two characters.
                if (b < 16) {
                    ret.append("0");
                }
                ret.append(Integer.toHexString(b));
            }
            returnStr = ret.toString();
        } catch (NoSuchAlgorithmException ignore) {
        }
        return returnStr;
    }
}
