/* Stand-in server endpoints for the operation server's check endpoint and core helpers. */
package stubs.server;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

final class CoreEndpoints {
    /** Checks served since the server started. */
    private static final AtomicInteger checks = new AtomicInteger();

    private CoreEndpoints() {
    }

    static void install(StubServer server) {
        checks.set(0);
        // The check endpoint answers that the server is up, with the count of checks so far.
        server.on("/openapiv2/check.html", request -> new JSONObject()
                .put("code", 200)
                .put("message", "ok")
                .put("result", new JSONObject()
                        .put("checks", checks.incrementAndGet())
                        .put("time", System.currentTimeMillis())));
    }
}
