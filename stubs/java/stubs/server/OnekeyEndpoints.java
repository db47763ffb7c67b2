/*
 * Stand-in server endpoints for the project server's carrier-login endpoints: the signed
 * one-key login and verify (UnicomApi), the new-number check (CuLoginSession) and the carrier-login
 * log (LogUploader). The server exchanges a carrier access code for the SIM's number (as the
 * carrier's server would, see stubs.carrier.SimCard), checks the request's MD5 signature and answers
 * with the account of that number, creating it on first login. Access codes are good for one login.
 */
package stubs.server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import stubs.carrier.SimCard;

final class OnekeyEndpoints {
    /** Accounts by phone number: uid and token. */
    static final Map<String, String[]> ACCOUNTS = new ConcurrentHashMap<>();
    static final Set<String> USED_CODES = ConcurrentHashMap.newKeySet();

    private OnekeyEndpoints() {
    }

    static void install(StubServer server) {
        server.on("/openapiv2/oauth-3rdLogin.html", req -> user(req, true));
        server.on("/openapiv2/oauth-3rdVerify.html", req -> user(req, false));
        server.on("/openapiv2/oauth-3rdCheck.html", req -> {
            String phone = SimCard.numberOf(req.param("accessCode"));
            if (phone == null) {
                return reply(401, "无效的取号凭证", null);
            }
            return reply(100, "success", new JSONObject().put("newer", ACCOUNTS.containsKey(phone) ? 0 : 1));
        });
        server.on("/sdk/3rd-log.html", req -> reply(100, "success", new JSONObject()));
    }

    private static JSONObject user(StubServer.Request req, boolean login) throws Exception {
        boolean telecom = req.param("authCode") != null;
        String code = telecom ? req.param("accessCode") : req.param("accessToken");
        String sign = telecom
                ? md5(code, req.param("authCode"), req.param("clientId"), req.param("packageName"), req.param("service"), req.param("username"))
                : md5(code, req.param("clientId"), req.param("packageName"), req.param("service"), req.param("username"));
        if (!sign.equals(req.param("sign"))) {
            return reply(403, "签名错误", null);
        }
        String phone = SimCard.numberOf(code);
        if (phone == null || (login && !USED_CODES.add(code))) {
            return reply(401, "无效的取号凭证", null);
        }
        boolean newer = !ACCOUNTS.containsKey(phone);
        if (newer && !login) {
            return reply(404, "用户不存在", null);
        }
        String[] account = ACCOUNTS.computeIfAbsent(phone,
                p -> new String[]{String.valueOf(100000 + ACCOUNTS.size()), UUID.randomUUID().toString()});
        JSONObject result = new JSONObject()
                .put("uid", account[0])
                .put("access_token", account[1])
                .put("name", phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4))
                .put("newer", newer ? 1 : 0);
        return reply(100, "success", result);
    }

    private static JSONObject reply(int code, String message, JSONObject result) throws Exception {
        return new JSONObject().put("code", code).put("message", message).putOpt("result", result);
    }

    /** MD5 hex of the values, each followed by '|', a missing one counting as empty. */
    private static String md5(String... values) throws Exception {
        StringBuilder plain = new StringBuilder();
        for (String value : values) {
            plain.append(value == null ? "" : value).append('|');
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(plain.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
