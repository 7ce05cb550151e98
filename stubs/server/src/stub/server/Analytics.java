// Part of the server stand-in (stubs/server): the analytics host (/auth/getToken, /userBehaviors, /userBehaviors/upload) that keeps the hits it gets.
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Analytics {
    private final Server s;
    private final Map<String, String> secrets = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    final List<JsonElement> hits = new ArrayList<>();

    Analytics(Server s) {
        this.s = s;
        for (JsonElement e : s.data.seed.getAsJsonObject("analytics").getAsJsonArray("apps")) {
            secrets.put(Json.text(e.getAsJsonObject(), "key"), Json.text(e.getAsJsonObject(), "secret"));
        }
    }

    boolean handles(String path) {
        return path.endsWith("/auth/getToken") || path.endsWith("/userBehaviors") || path.endsWith("/userBehaviors/upload");
    }

    void serve(HttpExchange ex, String path) throws IOException {
        Map<String, String> q = Oss.query(ex.getRequestURI().getRawQuery());
        synchronized (s) {
            if (path.endsWith("/auth/getToken")) {
                s.sendJson(ex, 200, token(q));
                return;
            }
            boolean raw = path.endsWith("/upload");
            Long exp = q.get("token") == null ? null : tokens.get(q.get("token"));
            if (exp == null || exp < System.currentTimeMillis()) {
                // The batch call reads the code (non-ok clears its token); the raw upload reads only the HTTP status.
                s.sendJson(ex, raw ? 401 : 200, Server.envelope(Json.BAD_TOKEN, "token无效或已过期", null));
                return;
            }
            JsonElement body;
            try {
                body = JsonParser.parseString(new String(Server.readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                s.sendJson(ex, raw ? 400 : 200, Server.envelope(Json.FAIL, "请求体不是合法的JSON", null));
                return;
            }
            if (!body.isJsonArray()) {
                s.sendJson(ex, raw ? 400 : 200, Server.envelope(Json.FAIL, "请求体应为JSON数组", null));
                return;
            }
            for (JsonElement e : body.getAsJsonArray()) hits.add(e);
            System.out.println("analytics: " + body.getAsJsonArray().size() + " hit(s) on " + path);
            s.sendJson(ex, 200, Server.envelope(Json.OK, "", body.getAsJsonArray().size()));
        }
    }

    /** sign = md5("accessKey=%s&ts=%s&uniqueId=%s&token=%s" with the app secret as token), checked for apps listed in data.json. */
    private Map<String, Object> token(Map<String, String> q) {
        String key = q.get("accessKey"), sign = q.get("sign"), unique = q.get("uniqueId"), ts = q.get("ts");
        if (key == null || sign == null || unique == null || ts == null) return Server.envelope(Json.EMPTY_PARAM, "缺少参数", null);
        String secret = secrets.get(key);
        if (secret == null) {
            System.out.println("analytics: accessKey " + key + " is not in data.json, signature not checked");
        } else if (!md5(String.format("accessKey=%s&ts=%s&uniqueId=%s&token=%s", key, ts, unique, secret)).equalsIgnoreCase(sign)) {
            return Server.envelope("241111", "签名错误", null);
        }
        JsonObject cfg = s.data.seed.getAsJsonObject("analytics");
        String token = UUID.randomUUID().toString().replace("-", "");
        long exp = System.currentTimeMillis() + cfg.get("tokenMinutes").getAsLong() * 60_000L;
        tokens.put(token, exp);
        Map<String, Object> m = Server.envelope(Json.OK, "", Json.map("accessToken", token, "accessTokenExpireTimeMils", exp,
                "authVersion", cfg.get("authVersion").getAsString()));
        return m;
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
