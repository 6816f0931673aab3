// Stand-in for the app's backend server, which can't be had: a small HTTP server (the JDK's
// com.sun.net.httpserver) that keeps its state in memory, starts from seed.json beside it, and answers
// each path the app calls with the {status, msg, object} envelope the app reads, computed from the
// request and that state. Each group of paths is a class (AccountApi, ...) that registers its paths
// with on(pattern, handler); "{name}" in a pattern matches one path segment.
package backend;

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
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    public static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").serializeNulls().create();

    /** One path's answer: the "object" of the envelope, or an ApiException for a refusal. */
    public interface Handler {
        Object handle(Call call) throws ApiException;
    }

    /** A refusal: the app shows msg. */
    public static class ApiException extends Exception {
        final int status;

        public ApiException(String msg) {
            this(500, msg);
        }

        public ApiException(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** What a handler sees of a request. */
    public static class Call {
        public final String path;
        public final Map<String, String> params;
        public final JsonObject body;
        public final byte[] raw;
        public final String contentType;

        Call(String path, Map<String, String> params, JsonObject body, byte[] raw, String contentType) {
            this.path = path;
            this.params = params;
            this.body = body;
            this.raw = raw;
            this.contentType = contentType;
        }

        /** The "req" object of the app's envelope (an empty object when none was sent). */
        public JsonObject req() {
            JsonElement req = body.get("req");
            return req != null && req.isJsonObject() ? req.getAsJsonObject() : new JsonObject();
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    private static class Route {
        final Pattern pattern;
        final List<String> names;
        final Handler handler;

        Route(Pattern pattern, List<String> names, Handler handler) {
            this.pattern = pattern;
            this.names = names;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    public final Store store;
    private HttpServer server;

    public BackendServer() {
        store = Store.fromSeed();
        new AccountApi(this);
        new IndexApi(this);
        new DoctorApi(this);
        new ClinicApi(this);
        new ChatApi(this);
        new MeApi(this);
        new WorkApi(this);
        new PatientApi(this);
        new ToolsApi(this);
    }

    /** Registers a path: "{name}" matches one segment and is passed as a param. */
    public void on(String pathPattern, Handler handler) {
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(pathPattern);
        StringBuilder regex = new StringBuilder();
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(pathPattern.substring(last, m.start()))).append("([^/]+)");
            names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(pathPattern.substring(last)));
        routes.add(new Route(Pattern.compile(regex.toString()), names, handler));
    }

    /** Starts on the given port (0: a free one) of this machine's loopback address. */
    public BackendServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
        byte[] raw = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        JsonObject body = new JsonObject();
        if (contentType == null || contentType.startsWith("application/json")) {
            try {
                JsonElement parsed = new JsonParser().parse(new String(raw, StandardCharsets.UTF_8));
                if (parsed.isJsonObject()) {
                    body = parsed.getAsJsonObject();
                }
            } catch (RuntimeException ignored) {
                // not JSON: the handler reads raw
            }
        }
        Object answer = null;
        int httpStatus = 200;
        JsonObject envelope = new JsonObject();
        Route route = null;
        Map<String, String> params = new HashMap<>();
        // the query string's fields, then the path's segments
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            params.putAll(formFields(query));
        }
        for (Route r : routes) {
            Matcher m = r.pattern.matcher(path);
            if (m.matches()) {
                route = r;
                for (int i = 0; i < r.names.size(); i++) {
                    params.put(r.names.get(i), m.group(i + 1));
                }
                break;
            }
        }
        if (route == null) {
            httpStatus = 404;
            envelope.addProperty("status", 404);
            envelope.addProperty("msg", "no such path: " + path);
        } else {
            try {
                synchronized (store) {
                    answer = route.handler.handle(new Call(path, params, body, raw, contentType));
                }
                envelope.addProperty("status", 200);
                envelope.addProperty("msg", "成功");
                if (answer instanceof Raw) {
                    writeRaw(exchange, (Raw) answer);
                    return;
                }
                envelope.add("object", answer == null ? new JsonObject() : GSON.toJsonTree(answer));
            } catch (ApiException e) {
                envelope.addProperty("status", e.status);
                envelope.addProperty("msg", e.getMessage());
            } catch (RuntimeException e) {
                envelope.addProperty("status", 500);
                envelope.addProperty("msg", "服务器错误: " + e);
            }
        }
        byte[] out = GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(httpStatus, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** A whole answer that is not the JSON envelope (a file, or another JSON shape). */
    public static class Raw {
        final String contentType;
        final byte[] content;

        public Raw(String contentType, byte[] content) {
            this.contentType = contentType;
            this.content = content;
        }
    }

    private static void writeRaw(HttpExchange exchange, Raw raw) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", raw.contentType);
        exchange.sendResponseHeaders(200, raw.content.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(raw.content);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The fields of a form body or a query string ("a=1&b=2"), decoded. */
    static Map<String, String> formFields(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return fields;
    }

    static JsonObject readJson(String resource) {
        try (InputStream in = BackendServer.class.getResourceAsStream(resource)) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
