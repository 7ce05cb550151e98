// Part of the server stand-in (stubs/server): STS-like credentials and a path-style OSS object store (PUT/GET/HEAD/DELETE /bucket/key).
package stub.server;

import com.sun.net.httpserver.HttpExchange;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * An in-memory, path-style object store with short-lived STS-style keys: requests go through
 * handles and serve, and seedImage and url feed it. Unlike OSS, it never recomputes or compares
 * the request signature, so any signature text passes for a live key.
 */
final class Oss {
    private static final DateTimeFormatter EXPIRATION = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);
    private final Server s;
    private final SecureRandom rnd = new SecureRandom();
    final String bucket;
    private final long ttlMs;
    final Map<String, Obj> objects = new LinkedHashMap<>();
    private final Map<String, Cred> creds = new HashMap<>();

    static final class Obj {
        final byte[] bytes;
        final String type, etag;

        Obj(byte[] bytes, String type, String etag) {
            this.bytes = bytes;
            this.type = type;
            this.etag = etag;
        }
    }

    static final class Cred {
        final String secret, token;
        final long expiresAt;

        Cred(String secret, String token, long expiresAt) {
            this.secret = secret;
            this.token = token;
            this.expiresAt = expiresAt;
        }
    }

    Oss(Server s) {
        this.s = s;
        bucket = s.data.seed.getAsJsonObject("oss").get("bucket").getAsString();
        ttlMs = s.data.seed.getAsJsonObject("oss").get("ttlMinutes").getAsLong() * 60_000L;
        s.route("rest/common/sts/getStsAccessKeyInfo", true, c -> {
            Map.Entry<String, Cred> e = issue();
            return Json.map("accessKeyId", e.getKey(), "accessKeySecret", e.getValue().secret, "securityToken", e.getValue().token,
                    "bucketName", bucket, "endpoint", endpoint(), "expiration", EXPIRATION.format(Instant.ofEpochMilli(e.getValue().expiresAt)));
        });
    }

    /** This server as OSS endpoint; with the scheme, as the app keeps a given one (a bare host gets https). */
    String endpoint() {
        return "http://127.0.0.1:" + s.port();
    }

    private Map.Entry<String, Cred> issue() {
        String id = "STS." + random(16);
        Cred c = new Cred(random(30), random(60), System.currentTimeMillis() + ttlMs);
        creds.put(id, c);
        return new java.util.AbstractMap.SimpleEntry<>(id, c);
    }

    private String random(int n) {
        byte[] b = new byte[n];
        rnd.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b).substring(0, n);
    }

    /** OssEntity of the bank flow (field names as the app reads them). */
    Map<String, Object> ossEntity() {
        Map.Entry<String, Cred> e = issue();
        return Json.map("accessKeyId", e.getKey(), "accesskeySecret", e.getValue().secret, "bucket", bucket, "endPoint", endpoint(),
                "ossToken", e.getValue().token);
    }

    /** URL of a key on this server; URLs are returned unchanged. */
    String url(String keyOrUrl) {
        if (keyOrUrl == null || keyOrUrl.isEmpty() || keyOrUrl.startsWith("http://") || keyOrUrl.startsWith("https://")) return keyOrUrl;
        return endpoint() + "/" + bucket + "/" + key(keyOrUrl);
    }

    private static String key(String k) {
        return k.startsWith("/") ? k.substring(1) : k;
    }

    /** Whether a key (or a URL into this bucket) was uploaded; URLs elsewhere are taken as they are. */
    boolean exists(String keyOrUrl) {
        if (keyOrUrl.startsWith("http://") || keyOrUrl.startsWith("https://")) {
            int i = keyOrUrl.indexOf("/" + bucket + "/");
            if (!keyOrUrl.contains("127.0.0.1") || i < 0) return true;
            String k = keyOrUrl.substring(i + bucket.length() + 2);
            int q = k.indexOf('?');
            return objects.containsKey(q < 0 ? k : k.substring(0, q));
        }
        return objects.containsKey(key(keyOrUrl));
    }

    /** A small PNG with a caption, so seeded tasks have images to show. */
    void seedImage(String key, String caption) {
        if (key == null || key.isEmpty() || key.startsWith("http") || objects.containsKey(key)) return;
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(59, 155, 255));
        g.fillRect(0, 0, 320, 240);
        try {
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
            g.drawString(caption == null ? key : caption, 20, 125);
        } catch (Throwable noFonts) {
            // the image stays plain
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        objects.put(key, new Obj(out.toByteArray(), "image/png", md5(out.toByteArray())));
    }

    // ------------------------------------------------------------------ object HTTP interface

    boolean handles(String path) {
        return path.startsWith("/" + bucket + "/");
    }

    void serve(HttpExchange ex, String path) throws IOException {
        String key = path.substring(bucket.length() + 2);
        String method = ex.getRequestMethod();
        String reqId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        ex.getResponseHeaders().set("x-oss-request-id", reqId);
        synchronized (s) {
            if ("PUT".equals(method)) {
                put(ex, key, reqId);
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                get(ex, key, reqId);
            } else if ("DELETE".equals(method)) {
                if (!signed(ex, reqId)) return;
                objects.remove(key);
                Server.send(ex, 204, null, new byte[0]);
            } else {
                error(ex, 405, "MethodNotAllowed", "不支持的方法：" + method, reqId);
            }
        }
    }

    /** Whether the request is signed with a live STS key (and its token); else answers 403. */
    private boolean signed(HttpExchange ex, String reqId) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("OSS ") || auth.indexOf(':') < 0) {
            error(ex, 403, "AccessDenied", "缺少签名", reqId);
            return false;
        }
        // Only the access key id in front of the colon is used; the signature after it is ignored,
        // whereas OSS rejects a request whose HMAC signature does not match.
        String ak = auth.substring(4, auth.indexOf(':')).trim();
        Cred c = creds.get(ak);
        if (c == null || c.expiresAt < System.currentTimeMillis()) {
            error(ex, 403, "InvalidAccessKeyId", "AccessKeyId无效或已过期：" + ak, reqId);
            return false;
        }
        String token = ex.getRequestHeaders().getFirst("x-oss-security-token");
        // A request with no x-oss-security-token header passes here, while OSS refuses STS keys
        // sent without their security token.
        if (token != null && !token.equals(c.token)) {
            error(ex, 403, "InvalidSecurityToken", "SecurityToken不匹配", reqId);
            return false;
        }
        return true;
    }

    private void put(HttpExchange ex, String key, String reqId) throws IOException {
        if (!signed(ex, reqId)) return;
        byte[] body = Server.readAll(ex.getRequestBody());
        String md5 = ex.getRequestHeaders().getFirst("Content-MD5");
        if (md5 != null && !md5.equals(Base64.getEncoder().encodeToString(digest(body)))) {
            error(ex, 400, "InvalidDigest", "Content-MD5不匹配", reqId);
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Obj o = new Obj(body, type == null ? "application/octet-stream" : type, md5(body));
        objects.put(key, o);
        System.out.println("OSS stored " + key + " (" + body.length + " bytes)");
        ex.getResponseHeaders().set("ETag", "\"" + o.etag + "\"");
        Server.send(ex, 200, null, new byte[0]);
    }

    private void get(HttpExchange ex, String key, String reqId) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        // For a presigned GET only the key id and Expires are checked; the Signature query
        // parameter is never verified, unlike in OSS.
        if (q.containsKey("OSSAccessKeyId")) {
            Cred c = creds.get(q.get("OSSAccessKeyId"));
            long expires = q.containsKey("Expires") ? Long.parseLong(q.get("Expires")) : Long.MAX_VALUE;
            if (c == null || expires * 1000 < System.currentTimeMillis()) {
                error(ex, 403, "AccessDenied", "签名无效或已过期", reqId);
                return;
            }
        }
        Obj o = objects.get(key);
        if (o == null) {
            error(ex, 404, "NoSuchKey", "对象不存在：" + key, reqId);
            return;
        }
        ex.getResponseHeaders().set("ETag", "\"" + o.etag + "\"");
        Server.send(ex, 200, o.type, o.bytes);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        try {
            for (String p : raw.split("&")) {
                int i = p.indexOf('=');
                if (i < 0) m.put(URLDecoder.decode(p, "UTF-8"), "");
                else m.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return m;
    }

    private void error(HttpExchange ex, int status, String code, String msg, String reqId) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + msg
                + "</Message><RequestId>" + reqId + "</RequestId><HostId>127.0.0.1</HostId></Error>";
        Server.send(ex, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] digest(byte[] b) {
        try {
            return MessageDigest.getInstance("MD5").digest(b);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : digest(b)) sb.append(String.format("%02X", x));
        return sb.toString();
    }
}
