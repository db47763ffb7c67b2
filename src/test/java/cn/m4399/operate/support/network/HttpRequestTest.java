/*
 * Checks HttpRequest end to end against a local StubServer whose /test/echo.html handler answers
 * with the code it was sent and echoes value inside result. Echo, a private nested ResponseParser,
 * is the class passed to send and execute, and getData returns it filled by parse. Code and
 * message stay on the LoginResult, and only the result object reaches the parser. send delivers on
 * the main looper and is awaited with TestLoop.until, while execute returns directly. The last
 * tests cover network errors and how the operate.server property rewrites URLs through resolve.
 */
package cn.m4399.operate.support.network;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.ResponseParser;
import cn.m4399.operate.TestLoop;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    /**
     * Only the path matters to the stub handler. resolve swaps scheme and host when operate.server
     * is set, as the last test shows.
     */
    private static final String URL = "https://m.api.example/test/echo.html";
    private StubServer server;

    /** Private and nested, as the SDK's own parsers are. */
    private static class Echo implements ResponseParser {
        /**
         * Holds the JSON given to parse. The tests show this is the response's result object, not
         * the whole body.
         */
        JSONObject parsed;

        @Override
        public boolean isSuccess(int httpStatus, JSONObject body) {
            // Success needs HTTP 200 and also code 200 in the body, so a body code of 403 fails
            // even when the HTTP status is 200.
            return httpStatus == 200 && body.optInt("code") == 200;
        }

        @Override
        public void parse(JSONObject json) {
            parsed = json;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = StubServer.start();
        // Answers with the code asked for and echoes the value inside "result".
        server.on("/test/echo.html", req -> new JSONObject()
                .put("code", Integer.parseInt(req.param("code")))
                .put("message", "echo " + req.param("value"))
                .put("result", new JSONObject().put("value", req.param("value"))));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sendParsesResultObjectWithPrivateParserOnMainThread() throws Exception {
        final List<LoginResult<Echo>> results = new ArrayList<>();
        final List<Boolean> onMain = new ArrayList<>();
        // send returns before the result exists. The callback records the result and whether it
        // ran on the main looper.
        HttpRequest.create().url(URL).param("code", "200").param("value", "v1")
                .send(Echo.class, result -> {
                    onMain.add(Looper.myLooper() == Looper.getMainLooper());
                    results.add(result);
                });
        TestLoop.until(() -> !results.isEmpty());
        // The request goes out as POST.
        assertEquals("POST", server.last("/test/echo.html").method);
        assertTrue(onMain.get(0));
        LoginResult<Echo> result = results.get(0);
        assertTrue(result.isSuccess());
        assertEquals(200, result.getCode());
        // The message comes from the top-level message field, here "echo v1".
        assertEquals("echo v1", result.getMessage());
        assertEquals("v1", result.getData().parsed.optString("value"));
        // The parser sees only the result object, so the envelope's code is absent from parsed.
        assertFalse(result.getData().parsed.has("code"));
    }

    @Test
    public void serverFailureKeepsDataAndIsNoNetworkError() {
        // execute blocks and returns the result itself, so this test needs no wait.
        LoginResult<Echo> result = HttpRequest.create().url(URL)
                .param("code", "403").param("value", "v2").execute(Echo.class);
        assertFalse(result.isSuccess());
        assertFalse(result.isNetworkError());
        assertEquals(403, result.getCode());
        // A 403 answer is a server failure, not a network one, and its result object is still
        // parsed and kept as data.
        assertEquals("v2", result.getData().parsed.optString("value"));
    }

    @Test
    public void unreachableOrMissingEndpointIsNetworkErrorAndCopiesKeepIt() {
        // No handler is registered for /none.html, so the request reports a network error and
        // leaves data null.
        LoginResult<Echo> missing = HttpRequest.create().url("https://m.api.example/none.html").execute(Echo.class);
        assertTrue(missing.isNetworkError());
        assertNull(missing.getData());

        // Port 1 on loopback normally has nothing listening, so the connection attempt fails.
        System.setProperty("operate.server", "http://127.0.0.1:1");
        LoginResult<Echo> down = HttpRequest.create().url(URL).param("code", "200").execute(Echo.class);
        assertTrue(down.isNetworkError());
        assertFalse(down.isSuccess());
        // The copying constructor keeps the network-error flag while taking new data.
        assertTrue(new LoginResult<String>(down, "copy").isNetworkError());
    }

    @Test
    public void operateServerReplacesSchemeAndHostOnly() {
        System.setProperty("operate.server", "http://127.0.0.1:8/");
        assertEquals("http://127.0.0.1:8/a/b.html?x=1", HttpRequest.resolve("https://m.api.example/a/b.html?x=1"));
        // A URL with no path gives only the override's scheme and host, without a trailing slash.
        assertEquals("http://127.0.0.1:8", HttpRequest.resolve("https://host.example"));
        System.clearProperty("operate.server");
        // Without the property, resolve returns the very same String instance, unchanged.
        assertSame(URL, HttpRequest.resolve(URL));
    }
}
