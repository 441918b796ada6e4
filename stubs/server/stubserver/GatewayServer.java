// Stands in for the app's backend server (gateway.php and its files), which cannot be had here.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP side of the stand-in: {@code /gateway.php} commands, {@code /images/}, {@code /files/}
 * and {@code /pdfviewer/}. Paths are relative to the working directory (the repository root).
 */
public final class GatewayServer {
    /** Port used by {@link #main} when none is given; the manifest's BaseUrl points at it. */
    public static final int DEFAULT_PORT = 18080;

    private static final Path ROOT = Paths.get("stubs", "server");

    private final HttpServer server;
    private final ExecutorService pool;
    private final Backend backend;

    private GatewayServer(HttpServer server, ExecutorService pool, Backend backend) {
        this.server = server;
        this.pool = pool;
        this.backend = backend;
    }

    /**
     * Starts a server on 127.0.0.1 with fresh state from {@code stubs/server/seed.json}.
     *
     * @param port port to bind, 0 for any free port
     */
    public static GatewayServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        int bound = server.getAddress().getPort();
        String seed = new String(Files.readAllBytes(ROOT.resolve("seed.json")), StandardCharsets.UTF_8);
        Backend backend;
        try {
            backend = new Backend(new JSONObject(seed), "http://127.0.0.1:" + bound);
        } catch (Exception e) {
            server.stop(0);
            throw new IOException("Bad seed.json: " + e.getMessage(), e);
        }
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        GatewayServer gateway = new GatewayServer(server, pool, backend);
        server.createContext("/", gateway::handle);
        server.setExecutor(pool);
        server.start();
        return gateway;
    }

    /** Port actually bound. */
    public int port() {
        return server.getAddress().getPort();
    }

    /** Stops at once and frees the port. */
    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The in-memory state behind this server. */
    public Backend backend() {
        return backend;
    }

    /** Last verification code sent to this phone number, or null. */
    public String lastCode(String username) {
        return backend.lastCode(username);
    }

    /** Last SMS text sent to this phone number (codes, recovered passwords), or null. */
    public String lastSms(String username) {
        return backend.lastSms(username);
    }

    /** Runs the server until killed; args[0] is the port (default 18080). */
    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        GatewayServer gateway = start(port);
        System.out.println("Backend stand-in on http://127.0.0.1:" + gateway.port());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.equals("/gateway.php")) {
                gateway(ex);
            } else if (path.startsWith("/images/")) {
                file(ex, ROOT.resolve("images"), path.substring(8));
            } else if (path.startsWith("/files/")) {
                file(ex, ROOT.resolve("files"), path.substring(7));
            } else if (path.startsWith("/pdfviewer/")) {
                Path dir = Paths.get("target", "assets", "pdfviewer");
                if (!Files.isDirectory(dir)) dir = Paths.get("src", "main", "assets", "pdfviewer");
                file(ex, dir, path.substring(11));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void gateway(HttpExchange ex) throws Exception {
        Map<String, String> params = new HashMap<>();
        byte[] body = readAll(ex.getRequestBody());
        parseForm(new String(body, StandardCharsets.UTF_8), params);
        // The query goes last so it wins; of two uuid values the last one is kept.
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String cmd = params.get("cmd");
        if ("terms".equals(cmd)) {
            file(ex, ROOT.resolve("files"), "terms.pdf");
            return;
        }
        if (!ex.getRequestMethod().equals("POST") && !ex.getRequestMethod().equals("GET")) {
            send(ex, 405, "text/plain", new byte[0]);
            return;
        }
        JSONObject reply = backend.handle(cmd, params);
        System.out.println("gateway.php cmd=" + cmd + " -> "
                + (reply.optBoolean("success") ? "ok" : "error: " + reply.optString("error")));
        send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Parses {@code &k=v&k2=v2} (a leading {@code &} is fine) into the map. */
    static void parseForm(String text, Map<String, String> into) {
        if (text == null) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void file(HttpExchange ex, Path dir, String rawName) throws IOException {
        Path base = dir.toAbsolutePath().normalize();
        Path target = base.resolve(decode(rawName)).normalize();
        if (!target.startsWith(base) || !Files.isRegularFile(target)) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, contentType(target.getFileName().toString()), Files.readAllBytes(target));
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        String ext = n.contains(".") ? n.substring(n.lastIndexOf('.') + 1) : "";
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "svg": return "image/svg+xml";
            case "pdf": return "application/pdf";
            case "html": case "htm": return "text/html; charset=UTF-8";
            case "js": case "mjs": return "application/javascript; charset=UTF-8";
            case "css": return "text/css; charset=UTF-8";
            case "json": case "map": return "application/json; charset=UTF-8";
            case "wasm": return "application/wasm";
            case "woff": return "font/woff";
            case "woff2": return "font/woff2";
            case "ttf": return "font/ttf";
            case "txt": case "properties": case "ftl": return "text/plain; charset=UTF-8";
            default: return "application/octet-stream";
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head || data.length == 0 ? -1 : data.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
