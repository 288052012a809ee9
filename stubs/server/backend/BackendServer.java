// Stands in for the app's backend, which can't be had here: a small working HTTP server on the paths ApiUrl names.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * The replacement backend. Start it with {@link #start(int)} and point ApiUrl.stagingUrl at
 * "http://localhost:" + port() + "/". Replies are JSON computed by {@link Store} from the request and
 * the in-memory state; refusals are HTTP 4xx. GET /img/* serves one small solid PNG.
 */
public final class BackendServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService pool;
    private final Store store;
    private final byte[] png;
    /** For tests: paths answered with HTTP 500, and paths whose reply is held back this many ms. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();
    public final Map<String, Long> delays = new ConcurrentHashMap<>();

    private BackendServer(HttpServer server) throws IOException {
        this.server = server;
        try (InputStream in = BackendServer.class.getResourceAsStream("data.json")) {
            store = new Store(GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class));
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xE5, 0x39, 0x35));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        png = out.toByteArray();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    /** Starts the server on the port, 0 for a free one. */
    public static BackendServer start(int port) {
        try {
            BackendServer b = new BackendServer(HttpServer.create(new InetSocketAddress(port), 0));
            b.server.start();
            return b;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on http://localhost:" + b.port() + "/");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", png);
                return;
            }
            Thread.sleep(delays.getOrDefault(path, 0L));
            if (failing.contains(path)) {
                throw new Store.Refusal(500, "failing " + path);
            }
            Map<String, String> p = params(ex);
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host != null ? host : "localhost:" + port();
            Object reply;
            switch (path) {
                case "/responders/NearbyResponder.php": reply = store.nearby(p, host); break;
                case "/ads": reply = store.ads(p, host); break;
                case "/fav": reply = store.fav(p); break;
                case "/favServer": reply = store.favServer(p, host); break;
                case "/dealList": reply = store.dealList(p, host); break;
                case "/businessView": reply = store.businessView(p, host); break;
                case "/otherLocations": reply = store.otherLocations(p, host); break;
                case "/Categories": reply = store.categories(p, host); break;
                case "/search": reply = store.search(p, host); break;
                case "/remain": reply = store.remain(p, host); break;
                case "/stealIT": reply = store.stealIT(p); break;
                case "/redeemIT": reply = store.redeemIT(p); break;
                case "/serverTimer": reply = store.serverTimer(); break;
                case "/dealRating":
                case "/rating": reply = store.rate(p); break;
                case "/alert": reply = store.alert(p); break;
                default: throw new Store.Refusal(404, "no endpoint " + path);
            }
            sendJson(ex, 200, reply);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Store.Refusal r) {
            sendJson(ex, r.status, Store.map("error", r.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, Store.map("error", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    /** Parameters from the query string and a form-urlencoded body (the body wins). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parse(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!k.isEmpty()) {
                p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
    }

    private static void sendJson(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
