// Stand-in for the app's server: not a rebuild of the real one, but a small working replacement
// for local runs and tests. This file starts the HTTP server and routes requests.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * A local replacement for the app's server on the JDK's HTTP server, bound to 127.0.0.1.
 * Paths follow app.net.ApiUrls: POST /app/… (gzip form body, JSON reply), GET /files/<cat>/<file>
 * (material files) and GET /front/… (WebView pages). State lives in memory and, when a data
 * folder is given, is saved to <folder>/state.ser after every request.
 */
public final class NovelServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final File dataDir;
    private final Api api;
    private final Pages pages;
    private final Map<String, byte[]> generated = new ConcurrentHashMap<>();

    /** Arguments: [port (default 8765)] [data folder (default: memory only)]. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File dir = args.length > 1 ? new File(args[1]) : null;
        NovelServer s = start(port, dir);
        System.out.println("NovelServer listening on " + s.baseUrl() + (dir == null ? " (data in memory)" : " (data in " + dir + ")"));
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port); null data folder = memory only. */
    public static NovelServer start(int port, File dataDirOrNull) {
        try {
            return new NovelServer(port, dataDirOrNull);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private NovelServer(int port, File dataDir) throws IOException {
        System.setProperty("java.awt.headless", "true");
        this.dataDir = dataDir;
        this.store = Store.load(dataDir);
        this.api = new Api(store);
        this.pages = new Pages(store);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "novel-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/app/", ex -> serve(ex, this::handleApi));
        http.createContext("/files/", ex -> serve(ex, this::handleFile));
        http.createContext("/front/", ex -> serve(ex, this::handlePage));
        http.createContext("/", ex -> serve(ex, e -> send(e, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8))));
        http.start();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    // ---------------------------------------------------------------- test hooks

    /** Makes one receipt valid for the receipt check; it credits the product's coins once. */
    public void registerReceipt(String productId, String receipt) {
        synchronized (store) {
            Store.Receipt r = new Store.Receipt();
            r.productId = productId;
            store.receipts.put(receipt, r);
            save();
        }
    }

    /** Gives (or with n < 0 takes) coins; recorded in the coin history as a bonus. */
    public void addPoints(String apiKey, int n) {
        synchronized (store) {
            Store.User u = user(apiKey);
            Store.Coin c = new Store.Coin();
            c.type = 4;
            c.amount = n;
            c.description = "ボーナス";
            c.time = System.currentTimeMillis();
            u.points += n;
            u.coins.add(c);
            save();
        }
    }

    public int points(String apiKey) {
        synchronized (store) {
            return user(apiKey).points;
        }
    }

    /** The user ID shown on the my page (needed for the device-change login). */
    public String userCode(String apiKey) {
        synchronized (store) {
            return user(apiKey).code;
        }
    }

    /** Issues a new device-change password, as the my page's pass=1 link does. */
    public String issuePassword(String apiKey) {
        synchronized (store) {
            Store.User u = user(apiKey);
            u.password = Store.randomText("abcdefghijkmnpqrstuvwxyz23456789", 8);
            save();
            return u.password;
        }
    }

    private Store.User user(String apiKey) {
        Store.User u = store.userByKey(apiKey);
        if (u == null) throw new IllegalArgumentException("unknown api_key " + apiKey);
        return u;
    }

    // ---------------------------------------------------------------- plumbing

    private interface Handler {
        void handle(HttpExchange ex) throws IOException;
    }

    private void serve(HttpExchange ex, Handler h) {
        try (ex) {
            h.handle(ex);
        } catch (Exception e) {
            System.err.println("NovelServer: " + ex.getRequestURI() + ": " + e);
            try {
                send(ex, 500, "text/plain; charset=utf-8", "internal error".getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // response already started
            }
        }
    }

    private void save() {
        try {
            store.save(dataDir);
        } catch (IOException e) {
            System.err.println("NovelServer: cannot save state: " + e);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** "http://host:port" as the client addressed us, for links in replies. */
    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host);
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) { // stray '%'
                into.put(k, v);
            }
        }
    }

    /** Query parameters plus the form body; the body is gunzipped when it is gzip data. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String enc = ex.getRequestHeaders().getFirst("Content-Encoding");
        boolean gz = (enc != null && enc.toLowerCase().contains("gzip"))
                || (body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b);
        if (gz && body.length > 0) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
                body = in.readAllBytes();
            }
        }
        parseForm(new String(body, StandardCharsets.UTF_8), p);
        return p;
    }

    private void handleApi(HttpExchange ex) throws IOException {
        Map<String, Object> res;
        try {
            Map<String, String> p = params(ex);
            synchronized (store) {
                res = api.call(ex.getRequestURI().getPath(), p, base(ex));
                if (res != null) save();
            }
        } catch (IOException e) { // e.g. a body that is not valid gzip
            res = Json.obj("result", "false", "code", "1001", "msg", "リクエストを読み取れませんでした。");
        }
        if (res == null) {
            send(ex, 404, "application/json; charset=utf-8", "{\"result\":\"false\",\"code\":\"404\",\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/json; charset=utf-8", Json.write(res).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handlePage(HttpExchange ex) throws IOException {
        Map<String, String> q = params(ex);
        String sub = ex.getRequestURI().getPath().substring("/front/".length());
        while (sub.endsWith("/")) sub = sub.substring(0, sub.length() - 1);
        String html;
        synchronized (store) {
            html = pages.render(sub, q, base(ex));
            if (html != null) save();
        }
        if (html == null) send(ex, 404, "text/html; charset=utf-8", Pages.page("見つかりません", "<p>ページが見つかりません。</p>").getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** GET /files/<char|bg|bgm|se|as|vc>/<file name>, and the top news banner /files/banner/<id>.png. */
    private void handleFile(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().substring("/files/".length()).split("/");
        if (parts.length == 2 && parts[0].equals("banner") && parts[1].equals(store.newsId + ".png")) {
            send(ex, 200, "image/png", generated.computeIfAbsent("banner/" + store.newsId, k -> Media.bannerPng(store.newsId)));
            return;
        }
        int type = -1;
        for (int t = 1; t <= 6; t++) if (parts.length == 2 && Store.CATS[t].equals(parts[0])) type = t;
        byte[] data = type < 0 ? null : fileBytes(type, parts[1]);
        if (data == null) {
            send(ex, 404, "text/plain; charset=utf-8", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String ct = parts[1].endsWith(".png") ? "image/png" : parts[1].endsWith(".jpg") ? "image/jpeg" : "audio/mpeg";
        send(ex, 200, ct, data);
    }

    /** Uploaded originals, catalogue materials and the bundled backgrounds; null otherwise. */
    private byte[] fileBytes(int type, String name) {
        String prefix = Store.PREFIX[type], suffix = Store.SUFFIX[type];
        if (!name.startsWith(prefix) || !name.endsWith(suffix) || name.length() <= prefix.length() + suffix.length()) return null;
        String code = name.substring(prefix.length(), name.length() - suffix.length());
        synchronized (store) {
            if (type == 1 && store.uploads.containsKey(name)) return store.uploads.get(name);
            Store.Pack pk = store.packOf(type, code);
            boolean known = (pk != null && pk.ownerId == 0) || (type == 2 && Store.isBundledBackground(code));
            if (!known) return null;
        }
        return generated.computeIfAbsent(type + "/" + code, k -> type == 1 ? Media.characterPng(code)
                : type == 2 ? Media.backgroundJpeg(code) : Media.silentMp3(type == 3 ? 115 : 38));
    }
}
