// Part of the server stand-in (stubs/server): the JS bundle release service of the React Native side (upgrade,
// grayRegister) and the bundle files it points at, from data.json's "bundles".
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

final class Bundles {
    private static final String FILES = "emas/files/";
    private final Server s;
    private final List<JsonObject> releases = new ArrayList<>();
    final List<String> registered = new ArrayList<>();
    int tamper, fail;

    Bundles(Server s) {
        this.s = s;
        for (JsonElement e : s.data.seed.getAsJsonArray("bundles")) releases.add(e.getAsJsonObject());
        s.route("emas/openapi/release/upgrade", false, c -> {
            JsonObject r = release(c.body);
            return Json.map("name", Json.text(r, "name"), "version", Json.text(r, "version"), "md5", Oss.md5(bytes(r)), "url", s.baseUrl() + file(r));
        });
        s.route("emas/openapi/release/grayRegister", false, c -> {
            JsonObject r = release(c.body);
            registered.add(Json.text(r, "appKey") + " " + Json.text(r, "name") + " " + Json.text(r, "version"));
            return null;
        });
    }

    /** The release published last for the app key, secret and app version of the request. */
    private JsonObject release(JsonObject body) {
        JsonObject found = null;
        for (JsonObject r : releases) {
            if (Objects.equals(Json.text(r, "appKey"), Json.need(body, "appKey", "appKey")) && Objects.equals(Json.text(r, "appSecret"), Json.text(body, "appSecret"))
                    && Objects.equals(Json.text(r, "appVersion"), Json.need(body, "appVersion", "appVersion"))) found = r;
        }
        if (found == null) throw Json.fail("没有可用的版本");
        return found;
    }

    private static String file(JsonObject r) {
        return FILES + Json.text(r, "appKey") + "/" + Json.text(r, "version") + "/" + Json.text(r, "name") + ".android.bundle";
    }

    private static byte[] bytes(JsonObject r) {
        return r.get("js").getAsString().getBytes(StandardCharsets.UTF_8);
    }

    boolean handles(String path) {
        return path.startsWith("/" + FILES);
    }

    /** GET of a bundle file; a tampered download loses its last byte, a failed one is a 503. */
    void serve(HttpExchange ex, String path) throws IOException {
        synchronized (s) {
            if (fail > 0 && fail-- > 0) {
                Server.send(ex, 503, "text/plain", "busy".getBytes(StandardCharsets.UTF_8));
                return;
            }
            for (JsonObject r : releases) {
                if (!path.equals("/" + file(r))) continue;
                byte[] b = bytes(r);
                Server.send(ex, 200, "application/javascript", tamper > 0 && tamper-- > 0 ? Arrays.copyOf(b, b.length - 1) : b);
                return;
            }
            Server.send(ex, 404, "text/plain", "no such bundle".getBytes(StandardCharsets.UTF_8));
        }
    }
}
