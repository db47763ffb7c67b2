/* Stand-in server endpoints for face detection and the other tools. */
package stubs.server;

import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class ToolEndpoints {
    /** Face-verify sessions opened, by order number: one per order, kept while the server runs. */
    private static final Map<String, String> faceIds = new ConcurrentHashMap<>();

    private ToolEndpoints() {
    }

    static void install(StubServer server) {
        server.on("/facedetector/index.html", ToolEndpoints::faceDetect);
    }

    private static Object faceDetect(StubServer.Request req) throws Exception {
        for (String key : new String[]{"platform", "group", "uid", "orderNo"}) {
            if (req.param(key) == null || req.param(key).isEmpty()) {
                return new JSONObject().put("code", 400).put("message", key + " required");
            }
        }
        String orderNo = req.param("orderNo");
        String faceId = faceIds.computeIfAbsent(orderNo, k -> UUID.randomUUID().toString().replace("-", ""));
        String nonce = UUID.randomUUID().toString().substring(0, 8);
        String sign = new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(
                (faceId + orderNo + req.param("uid") + nonce).getBytes(StandardCharsets.UTF_8))).toString(16);
        JSONObject result = new JSONObject().put("face_id", faceId).put("order_no", orderNo)
                .put("user_id", req.param("uid")).put("nonce", nonce).put("sign", sign)
                .put("passthrough", req.param("passthrogh"));
        return new JSONObject().put("code", 200).put("message", "ok").put("result", result);
    }
}
