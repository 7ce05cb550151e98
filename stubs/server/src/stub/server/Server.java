// Part of the server stand-in (stubs/server): the HTTP server, router, reply envelope, entry point and test hooks.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's two API hosts, its OSS endpoint, its analytics host and its JS bundle service, on 127.0.0.1.
 * Every API reply is HTTP 200 {"code","msg","ts","data"}; state is kept in memory, seeded from data.json.
 */
public final class Server {
    /** Request header that carries the session token issued by loginIn. */
    public static final String TOKEN_HEADER = "token";
    public static final String DEFAULT_DATA = "stubs/server/data.json";

    final Data data;
    final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    final Auth auth;
    final Sales sales;
    final Office office;
    final Tasks tasks;
    final Oss oss;
    final Analytics analytics;
    final Bundles bundles;
    private final int requestedPort;
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer http;
    private ExecutorService pool;
    private volatile LocalDate fixedToday;
    private final java.util.concurrent.atomic.AtomicInteger unavailable = new java.util.concurrent.atomic.AtomicInteger();
    private final Map<String, JsonObject> bodies = new HashMap<>();

    interface Handler {
        Object handle(Call c);
    }

    /** One API request: its JSON body (never null) and, on protected paths, the session's user and token. */
    static final class Call {
        JsonObject body;
        Data.User user;
        String token;
    }

    private static final class Route {
        final boolean login;
        final Handler handler;

        Route(boolean login, Handler handler) {
            this.login = login;
            this.handler = handler;
        }
    }

    public Server(int port) throws IOException {
        this(port, DEFAULT_DATA);
    }

    public Server(int port, String dataFile) throws IOException {
        System.setProperty("java.awt.headless", "true");
        this.requestedPort = port;
        this.data = new Data(dataFile == null ? DEFAULT_DATA : dataFile);
        this.auth = new Auth(this);
        this.sales = new Sales(this);
        this.office = new Office(this);
        this.oss = new Oss(this);
        this.tasks = new Tasks(this);
        this.analytics = new Analytics(this);
        this.bundles = new Bundles(this);
    }

    /** Registers an API path (without leading slash); {@code login} paths need a valid token. */
    void route(String path, boolean login, Handler h) {
        routes.put(path, new Route(login, h));
    }

    public synchronized Server start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 50);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
        System.out.println("Server stand-in listening on " + baseUrl());
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Base URL for both Retrofit services, e.g. http://127.0.0.1:8080/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** "Today" for all sales figures: the server clock's date unless set by {@link #setToday}. */
    public LocalDate today() {
        return fixedToday != null ? fixedToday : LocalDate.now();
    }

    public void setToday(LocalDate day) {
        fixedToday = day;
    }

    // ------------------------------------------------------------------ test hooks

    /** The last SMS code sent to this phone (login, forgotten gesture or bank verification), or null. */
    /** Test hook: the next n API and OSS object requests are answered HTTP 503, as by a host that is down. */
    public void failNext(int n) {
        unavailable.set(n);
    }

    /** Test hook: the JSON body of the last request on this API path (no leading slash), or null. */
    public synchronized JsonObject lastBody(String path) {
        return bodies.get(path);
    }

    public synchronized String lastSms(String phone) {
        return auth.lastSms.get(phone);
    }

    /** Test hook: sets a user's gesture hash (null for none) and switch (1 on, 2 off). */
    public synchronized void setGesture(String phone, String hash, int gestureSwitch) {
        Data.User u = data.userByPhone(phone);
        u.gestureHash = hash;
        u.gestureSwitch = gestureSwitch;
    }

    /** A user's gesture hash (null for none). */
    public synchronized String gestureHash(String phone) {
        return data.userByPhone(phone).gestureHash;
    }

    public synchronized int gestureSwitch(String phone) {
        return data.userByPhone(phone).gestureSwitch;
    }

    /** The text drawn into the captcha of this uuid, or null. */
    public synchronized String captchaText(String uuid) {
        Auth.Captcha c = auth.captchas.get(uuid);
        return c == null ? null : c.text;
    }

    /** The text of the bank-flow captcha last drawn without a session, or null. */
    public synchronized String bankCaptcha() {
        return auth.bankCaptchas.get("");
    }

    /** A store's settlement-account status (preSettlementInfo). */
    public synchronized String settlement(String storeCode) {
        return data.stores.get(storeCode).bank;
    }

    /** Logs a known user in without captcha/SMS and returns the token to send in header {@value #TOKEN_HEADER}. */
    public synchronized String issueToken(String phone) {
        Data.User u = data.userByPhone(phone);
        if (u == null) throw new IllegalArgumentException("unknown phone " + phone);
        return auth.newSession(u);
    }

    /** How many notices this user has not opened yet. */
    public synchronized int unreadNotices(String phone) {
        return office.unreadCount(data.userByPhone(phone));
    }

    /** Feedback texts saved by savaFeedBack: maps with userId, content, time. */
    public synchronized List<Map<String, Object>> feedbacks() {
        return new ArrayList<>(office.feedbacks);
    }

    /** Price feedback saved by savePriceBack: maps with userId and the fields sent. */
    public synchronized List<Map<String, Object>> priceFeedbacks() {
        return new ArrayList<>(office.priceFeedbacks);
    }

    /** Feedback uploads (uploadFeedback bodies as stored) and exception reports (uploadExceptionFeedback bodies). */
    public synchronized List<JsonObject> feedbackUploads() {
        return new ArrayList<>(tasks.uploads);
    }

    /** Test hook: the feedback tasks back as seeded. */
    public synchronized void resetTasks() {
        tasks.reset();
    }

    public synchronized List<JsonObject> exceptionUploads() {
        return new ArrayList<>(tasks.exceptions);
    }

    /** A stored OSS object's bytes by key (without bucket), or null. */
    public synchronized byte[] ossObject(String key) {
        Oss.Obj o = oss.objects.get(key);
        return o == null ? null : o.bytes;
    }

    public synchronized List<String> ossKeys() {
        return new ArrayList<>(oss.objects.keySet());
    }

    /** Analytics hits received on /userBehaviors and /userBehaviors/upload, one element per hit. */
    public synchronized List<JsonElement> analyticsHits() {
        return new ArrayList<>(analytics.hits);
    }

    /** Test hook: the next n JS bundle downloads serve bytes that do not match the release's md5. */
    public synchronized void tamperNextBundles(int n) {
        bundles.tamper = n;
    }

    /** Test hook: the next n JS bundle downloads answer 503. */
    public synchronized void failNextBundles(int n) {
        bundles.fail = n;
    }

    /** Bundle releases taken (grayRegister), "appKey name version" each. */
    public synchronized List<String> bundleRegistrations() {
        return new ArrayList<>(bundles.registered);
    }

    // ------------------------------------------------------------------ dispatch

    private void serve(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            System.out.println(method + " " + ex.getRequestURI());
            if (analytics.handles(path)) {
                analytics.serve(ex, path);
                return;
            }
            if (unavailable.get() > 0 && unavailable.getAndDecrement() > 0) {
                sendJson(ex, 503, envelope("503", "服务暂不可用", null));
                return;
            }
            if ("GET".equals(method) && bundles.handles(path)) {
                bundles.serve(ex, path);
                return;
            }
            if (!"POST".equals(method) && oss.handles(path)) {
                oss.serve(ex, path);
                return;
            }
            if ("GET".equals(method) && path.matches("/+businessExample/\\w+\\.html")) {
                String page = tasks.page(path.substring(path.lastIndexOf('/') + 1, path.length() - 5));
                if (page == null) send(ex, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if ("GET".equals(method) && path.endsWith("/app/bank/qualificationUpload/getCaptcha")) {
                send(ex, 200, "image/png", auth.bankCaptchaImage(ex.getRequestHeaders().getFirst(TOKEN_HEADER)));
                return;
            }
            Route route = find(path);
            if (route == null) {
                sendJson(ex, 404, envelope("404", "接口不存在：" + path, null));
                return;
            }
            if (!"POST".equals(method)) {
                sendJson(ex, 405, envelope("405", "请使用POST请求", null));
                return;
            }
            sendJson(ex, 200, call(route, ex));
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, envelope("500", "服务器内部错误", null));
        } finally {
            ex.close();
        }
    }

    /** Exact path first; else a registered path that ends the request path (a base URL with a prefix). */
    private Route find(String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        Route r = routes.get(p);
        if (r != null) return r;
        for (Map.Entry<String, Route> e : routes.entrySet()) if (p.endsWith("/" + e.getKey())) return e.getValue();
        return null;
    }

    private Map<String, Object> call(Route route, HttpExchange ex) throws IOException {
        Call c = new Call();
        try {
            String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            JsonElement body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
            if (!body.isJsonObject()) throw Json.fail("请求体应为JSON对象");
            c.body = body.getAsJsonObject();
        } catch (com.google.gson.JsonParseException e) {
            return envelope(Json.FAIL, "请求体不是合法的JSON", null);
        }
        try {
            synchronized (this) {
                data.ensureOrders(today());
                bodies.put(ex.getRequestURI().getPath().substring(1), c.body);
                c.token = ex.getRequestHeaders().getFirst(TOKEN_HEADER);
                if (c.token != null) c.token = c.token.trim();
                if (route.login) c.user = auth.userFor(c.token);
                return envelope(Json.OK, "", route.handler.handle(c));
            }
        } catch (Json.ApiError e) {
            return envelope(e.code, e.getMessage(), null);
        }
    }

    static Map<String, Object> envelope(String code, String msg, Object data) {
        String m = msg == null ? "" : msg;
        if (m.isEmpty() && !Json.OK.equals(code)) m = "请求失败";
        return Json.map("code", code, "msg", m, "ts", System.currentTimeMillis(), "data", data);
    }

    void sendJson(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json;charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** {@code port [dataFile]}: runs until killed. */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: stub.server.Server port [dataFile]");
            System.exit(2);
        }
        new Server(Integer.parseInt(args[0]), args.length > 1 ? args[1] : DEFAULT_DATA).start();
    }
}
