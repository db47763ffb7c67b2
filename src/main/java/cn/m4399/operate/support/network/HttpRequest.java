/*
 * Builds one HTTP call from a URL and parameters, then runs it either blocking through execute or
 * on AppContext's executor through the send overloads. perform does the transport: it form-encodes
 * the parameters, swaps the host through resolve, and wraps a 2xx body in an HttpResult and
 * anything else in a network error. execute adds parsing on top with a reflectively built
 * ResponseParser, and deliver posts each async result to the main looper. Parameters build up
 * across params and param calls, and each run sends whatever has been added by then.
 */
package cn.m4399.operate.support.network;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.Callback;
import cn.m4399.operate.Logger;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.ResponseParser;

/**
 * One request to the operation servers: GET without parameters, else a form POST. send runs it on
 * AppContext's executor and calls back on the main thread; execute blocks (never on main). When the
 * system property operate.server is set, it replaces the scheme and host of the URL.
 */
public class HttpRequest {
    /**
     * Used for both the connect timeout and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 15000;
    /**
     * Created lazily under the class lock and shared by every request.
     */
    private static Handler mainHandler;

    private String url;
    /**
     * Insertion order is kept, so the form body lists parameters in the order they were added. A
     * repeated key keeps its first position but takes the last value.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public static HttpRequest create() {
        return new HttpRequest();
    }

    public HttpRequest url(String url) {
        this.url = url;
        return this;
    }

    public HttpRequest params(Map<String, String> params) {
        if (params != null) {
            // Null is ignored. The entries are copied, so later changes to the caller's map do not
            // reach the request.
            this.params.putAll(params);
        }
        return this;
    }

    public HttpRequest param(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * Blocking and parsed: the parser is built by its no-argument constructor (private classes
     * too), judges the reply with isSuccess, and parses the "result" object, else the body. A
     * server failure keeps the parsed data; a transport failure has none and is a network error.
     */
    public <T extends ResponseParser> LoginResult<T> execute(Class<T> type) {
        LoginResult<HttpResult> raw = perform();
        if (!raw.isSuccess()) {
            // The transport failure is passed on as the typed result.
            return new LoginResult<>(raw);
        }
        HttpResult reply = raw.getData();
        JSONObject json = reply.getJson();
        if (json == null) {
            // A 2xx body that getJson could not turn into an object ends here as a failure
            // carrying the HTTP status.
            return new LoginResult<>(reply.getStatus(), false, "invalid response");
        }
        try {
            java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
            // setAccessible lets parser classes whose no-argument constructor is private or
            // package-private be instantiated.
            constructor.setAccessible(true);
            T parser = constructor.newInstance();
            boolean ok = parser.isSuccess(reply.getStatus(), json);
            JSONObject result = json.optJSONObject("result");
            // parse runs even when isSuccess returned false, so a server failure still carries
            // whatever the body held. When a result object is present, only that object is passed.
            parser.parse(result != null ? result : json);
            // The body's code field wins over the HTTP status. For example, status 200 with code
            // 403 in the body reports 403.
            return new LoginResult<>(json.optInt("code", reply.getStatus()), ok, json.optString("message"), parser);
        } catch (Exception e) {
            Logger.warn("Parse %s by %s failed: %s", url, type.getName(), e);
            // Any exception from construction, isSuccess or parse becomes a failure carrying the
            // HTTP status; a missing no-argument constructor is one such case.
            return new LoginResult<>(reply.getStatus(), false, String.valueOf(e.getMessage()));
        }
    }

    public <T extends ResponseParser> void send(final Class<T> type, final Callback<T> callback) {
        AppContext.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // execute runs on the executor thread so the caller is never blocked, and deliver
                // moves the result to the main thread.
                deliver(callback, execute(type));
            }
        });
    }

    /**
     * Raw: success means an HTTP 2xx reply, whose HttpResult is the data.
     */
    public void send(final Callback<HttpResult> callback) {
        AppContext.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                deliver(callback, perform());
            }
        });
    }

    /**
     * Fire and forget.
     */
    public void send() {
        AppContext.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The result, success or failure, is discarded; perform still logs the failures.
                perform();
            }
        });
    }

    private static <T> void deliver(final Callback<T> callback, final LoginResult<T> result) {
        synchronized (HttpRequest.class) {
            // The lock stops two threads from creating two handlers. The handler is bound to the
            // main looper whichever thread gets here first.
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // callback must not be null, because it is called without a check.
                callback.onResult(result);
            }
        });
    }

    static String resolve(String url) {
        String server = System.getProperty("operate.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        int host = url.indexOf("://");
        // The search starts after :// so the scheme's slashes are skipped. With no scheme, the
        // first slash starts the path.
        int path = url.indexOf('/', host < 0 ? 0 : host + 3);
        if (server.endsWith("/")) {
            // The trailing slash is dropped so that it is not doubled with the path's leading
            // slash.
            server = server.substring(0, server.length() - 1);
        }
        return server + (path < 0 ? "" : url.substring(path));
    }

    private LoginResult<HttpResult> perform() {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Without parameters the default GET is sent with no request body.
            if (form.length() > 0) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                // try-with-resources closes the stream, so the body is fully written before
                // getResponseCode reads the reply.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                // A reply outside 2xx becomes a network error carrying the HTTP status, and its
                // body is not read.
                return LoginResult.networkError(status, "HTTP " + status);
            }
            return new LoginResult<>(status, true, "", new HttpResult(status, read(connection.getInputStream())));
        } catch (IOException | RuntimeException e) {
            Logger.warn("Request %s failed: %s", url, e);
            return LoginResult.networkError(-1, String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                // The connection is released on every path, the early returns included.
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream, so looping while the count is above zero stops
            // there.
            for (int n; (n = input.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // The whole body is decoded as UTF-8, whatever charset the reply declares.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
