// Replacement of the app's server (the *.example hosts): a local HTTP server on 127.0.0.1 that keeps
// its data in memory, seeded from server-data.json, and answers in the shapes the app parses.
package server;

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
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start with {@link #start(int)} (0 = a free port), point the app at {@link #url()} through the
 * system property "beldevo.server", change data through {@link #state()} and {@link #area(String)},
 * and {@link #stop()} at the end. Each start reads a fresh copy of the data file.
 */
public class LocalServer {

    /** The route groups, one class per area of the app. */
    private static Router.Group[] groups() {
        return new Router.Group[]{
                new StartRoutes(),
                new AccountRoutes(),
                new HomeRoutes(),
                new ContentRoutes(),
                new EventRoutes(),
                new BusinessRoutes(),
                new MomentRoutes(),
                new MineRoutes(),
                new VipRoutes(),
                new LegacyRoutes(),
        };
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final JsonObject state;
    private final Router router = new Router();

    private LocalServer(HttpServer http, JsonObject state) {
        this.http = http;
        this.state = state;
        for (Router.Group group : groups()) {
            group.register(router);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        });
        http.createContext("/", this::serve);
        http.setExecutor(executor);
    }

    /** Starts on 127.0.0.1 with the data from server-data.json on the class path. */
    public static LocalServer start(int port) throws IOException {
        return start(port, loadData());
    }

    /** Starts on 127.0.0.1 with the given data (one object per area). */
    public static LocalServer start(int port, JsonObject data) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        LocalServer server = new LocalServer(http, data);
        http.start();
        return server;
    }

    /** Reads server-data.json from the root of the class path. */
    public static JsonObject loadData() throws IOException {
        InputStream in = LocalServer.class.getResourceAsStream("/server-data.json");
        if (in == null) {
            throw new IOException("server-data.json is not on the class path");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** For example http://127.0.0.1:18080 */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /**
     * The live data, one object per area. Handlers run while holding this object's lock; a test
     * that changes it while requests may be running can do so inside synchronized (state()).
     */
    public JsonObject state() {
        return state;
    }

    /** One area of the live data, e.g. area("start").addProperty("adCode", -1). */
    public JsonObject area(String name) {
        return state.getAsJsonObject(name);
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        // The raw target, not URI.getPath(): a path sent as "//api/..." would read as a host.
        String target = exchange.getRequestURI().toString();
        int q = target.indexOf('?');
        String path = decode(q < 0 ? target : target.substring(0, q));
        String rawQuery = q < 0 ? null : target.substring(q + 1);
        try {
            Router.Handler handler = router.find(path);
            if (handler == null) {
                reply = Reply.notFound(path);
            } else {
                Request request = new Request(exchange.getRequestMethod(), path, state);
                readQuery(rawQuery, request.params);
                readBody(exchange, request);
                synchronized (state) {
                    reply = handler.handle(request);
                }
            }
        } catch (Exception e) {
            JsonObject o = Reply.envelope(500, String.valueOf(e));
            reply = new Reply(500, o);
        }
        byte[] bytes = reply.raw != null ? reply.raw : GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                reply.raw != null ? reply.contentType : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void readQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(name), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void readBody(HttpExchange exchange, Request request) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        if (body.length == 0) {
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String lower = type == null ? "" : type.toLowerCase(Locale.ROOT);
        if (lower.startsWith("multipart/")) {
            readMultipart(body, boundaryOf(type), request);
        } else if (lower.contains("json")) {
            JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    request.params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        } else {
            // x-www-form-urlencoded, also when the sender names no type.
            readQuery(new String(body, charsetOf(type)), request.params);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Charset charsetOf(String contentType) {
        String cs = headerParam(contentType, "charset");
        try {
            return cs == null ? StandardCharsets.UTF_8 : Charset.forName(cs);
        } catch (Exception e) {
            return StandardCharsets.UTF_8;
        }
    }

    private static String boundaryOf(String contentType) {
        return headerParam(contentType, "boundary");
    }

    /** A parameter of a header value: boundary=..., name="...". */
    private static String headerParam(String header, String name) {
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            String p = part.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    /**
     * Splits a multipart body on its boundary. Text parts become parameters, parts with a file
     * name become uploads. Bytes map one to one onto ISO-8859-1 chars, so searching the text form
     * keeps binary parts intact.
     */
    private static void readMultipart(byte[] body, String boundary, Request request) {
        if (boundary == null) {
            return;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (text.startsWith("--", start)) {
                break;
            }
            int headersStart = text.indexOf("\r\n", start) + 2;
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            int next = text.indexOf("\r\n" + delimiter, headersEnd);
            if (headersStart < 2 || headersEnd < 0 || next < 0) {
                break;
            }
            String name = null;
            String fileName = null;
            String partType = null;
            for (String line : text.substring(headersStart, headersEnd).split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                if (key.equalsIgnoreCase("Content-Disposition")) {
                    name = headerParam(value, "name");
                    fileName = headerParam(value, "filename");
                } else if (key.equalsIgnoreCase("Content-Type")) {
                    partType = value;
                }
            }
            byte[] content = text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            if (name != null) {
                if (fileName != null) {
                    request.files.put(name, new Request.Upload(fileName, partType, content));
                } else {
                    request.params.put(name, new String(content, charsetOf(partType)));
                }
            }
            pos = next + 2;
        }
    }

    /** Starts on the given port (default 18080) and serves until the process ends. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        JsonObject data = args.length > 1
                ? JsonParser.parseString(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8)).getAsJsonObject()
                : loadData();
        LocalServer server = start(port, data);
        System.out.println("Local server at " + server.url());
        Thread.currentThread().join();
    }
}
