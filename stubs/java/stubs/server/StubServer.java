/*
 * Stand-in for the servers the two SDKs call (the ad-config server and every https://*.example/... host
 * of the operate SDK): one loopback HTTP server on a free port. Each area registers its endpoints in its
 * own *Endpoints class; replies are computed from the request and the server's in-memory state.
 * start() sets the system property operate.server, which points the SDKs' URLs at this server.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer {
    public interface Endpoint {
        /** Returns the reply body (a String, or anything whose toString is the body, such as a JSONObject). */
        Object handle(Request request) throws Exception;
    }

    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;

        Request(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        public String param(String key) {
            return params.get(key);
        }
    }

    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    /** Every request served, oldest first, for tests that check what reached the server. */
    public final List<Request> requests = new CopyOnWriteArrayList<>();

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
    }

    public static StubServer start() throws IOException {
        StubServer server = new StubServer();
        AdEndpoints.install(server);
        CoreEndpoints.install(server);
        ProviderEndpoints.install(server);
        AccountEndpoints.install(server);
        VerifyEndpoints.install(server);
        OnekeyEndpoints.install(server);
        ToolEndpoints.install(server);
        server.http.start();
        System.setProperty("operate.server", server.url());
        return server;
    }

    public void stop() {
        http.stop(0);
        System.clearProperty("operate.server");
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** The endpoint registered for a path, so that another area can extend its reply. */
    public Endpoint endpoint(String path) {
        return endpoints.get(path);
    }

    public Request last(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.equals(path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(body, params);
        }
        String path = exchange.getRequestURI().getPath();
        Request request = new Request(exchange.getRequestMethod(), path, params);
        requests.add(request);
        Endpoint endpoint = endpoints.get(path);
        int status = 200;
        String reply;
        try {
            if (endpoint == null) {
                status = 404;
                reply = "{\"code\":404,\"message\":\"no such endpoint\"}";
            } else {
                Object result = endpoint.handle(request);
                reply = result == null ? "" : result.toString();
            }
        } catch (Exception e) {
            status = 500;
            reply = "{\"code\":500,\"message\":\"" + e + "\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
