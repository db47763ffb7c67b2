/*
 * Stand-in server endpoints for init (conf-init, func-switch, conf), the anti-addiction heartbeat,
 * error and statistics reports and the label index. It keeps the games it has seen and
 * each user's heartbeat token and play time. label-index.html is one path for several keys: other
 * areas add their keys with onLabel(key, endpoint) instead of registering the path.
 */
package stubs.server;

import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ProviderEndpoints {
    /** Heartbeat interval given to games, and the play time after which a blocking popup shows (s). */
    static final int INTERVAL = 60;
    static final int PLAY_LIMIT = 300;

    /** Games seen by conf-init, and those asked for the encrypted env parameter. */
    private static final Set<String> games = ConcurrentHashMap.newKeySet();
    private static final Set<String> encryptedGames = ConcurrentHashMap.newKeySet();
    /** Heartbeat sign secret of each game (by game key, which is also its ptid). */
    private static final Map<String, String> secrets = new ConcurrentHashMap<>();
    private static final Map<String, Player> players = new ConcurrentHashMap<>();
    private static final Map<String, StubServer.Endpoint> labels = new ConcurrentHashMap<>();

    private static final class Player {
        String token = "";
        int playSeconds;
    }

    private ProviderEndpoints() {
    }

    /** Makes conf-init ask this game for the encrypted env parameter. */
    public static void encryptEnv(String gameKey) {
        encryptedGames.add(gameKey);
    }

    public static int playSeconds(String uid) {
        Player player = players.get(uid);
        return player == null ? 0 : player.playSeconds;
    }

    static void onLabel(String key, StubServer.Endpoint endpoint) {
        labels.put(key, endpoint);
    }

    static void install(StubServer server) {
        server.on("/openapiv2/conf-init.html", ProviderEndpoints::confInit);
        server.on("/openapiv2/func-switch.html", req -> reply(200, new JSONObject()
                .put("anti_addiction", games.contains(device(req).getString("GAME_KEY")) ? 1 : 0)));
        server.on("/openapiv2/conf.html", ProviderEndpoints::conf);
        server.on("/online/heartbeat", ProviderEndpoints::heartbeat);
        server.on("/playtime/report_error.html", req -> reply(200, new JSONObject()
                .put("action", req.param("action")).put("uid", device(req).optString("UID"))));
        server.on("/8010/o.jpg", req -> "");
        server.on("/openapiv2/label-index.html", req -> {
            StubServer.Endpoint label = labels.get(String.valueOf(req.param("key")));
            return label == null ? reply(404, null) : label.handle(req);
        });
        onLabel("sdk_msg_screencap", req -> reply(200, new JSONObject()
                .put("video_edit_tips", "剪辑视频，分享给好友")
                .put("video_share_tips", "分享视频到 " + device(req).getString("GAME_KEY"))
                .put("video_share_time", 15)));
    }

    private static JSONObject reply(int code, JSONObject result) throws Exception {
        JSONObject json = new JSONObject().put("code", code).put("message", code == 200 ? "success" : "error " + code);
        return result == null ? json : json.put("result", result);
    }

    private static String secret(String gameKey) {
        return secrets.computeIfAbsent(gameKey, k -> UUID.randomUUID().toString().replace("-", ""));
    }

    /** The device JSON of a request: the plain "device" parameter, or "env" decrypted. */
    public static JSONObject device(StubServer.Request req) throws Exception {
        String env = req.param("env");
        if (env == null) {
            return new JSONObject(req.param("device"));
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("REPLACE_KEY_0000".getBytes(), "AES"),
                new IvParameterSpec("REPLACE_IV_00000".getBytes()));
        byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(env));
        return new JSONObject(new String(plain, StandardCharsets.UTF_8));
    }

    private static Object confInit(StubServer.Request req) throws Exception {
        String gameKey = new JSONObject(req.param("data")).optString("GAME_KEY");
        if (gameKey.isEmpty()) {
            return reply(400, null);
        }
        games.add(gameKey);
        return reply(200, new JSONObject()
                .put("env_encrypt", encryptedGames.contains(gameKey) ? 1 : 0)
                .put("sdk_check", new JSONObject().put("debuggable", 1)));
    }

    private static Object conf(StubServer.Request req) throws Exception {
        String gameKey = device(req).getString("GAME_KEY");
        JSONObject popup = new JSONObject().put("enabled", 1).put("threshold", 1)
                .put("title", "网络异常").put("message", "无法连接防沉迷服务 (" + gameKey + ")")
                .put("buttons", new org.json.JSONArray()
                        .put(new JSONObject().put("text", "重试").put("action", "retry"))
                        .put(new JSONObject().put("text", "关闭").put("action", "exit_popup")));
        return reply(200, new JSONObject()
                .put("settings", new JSONObject().put("app_name", gameKey).put("switches", new JSONObject().put("enabled", 1)))
                .put("anti", new JSONObject().put("interval", INTERVAL).put("ptid", gameKey).put("secret", secret(gameKey))
                        .put("sign_required", 1).put("max_retries", 0).put("retry_delay", 5))
                .put("popup", popup)
                .put("game_box", new JSONObject().put("required", 0).put("enabled", 0))
                .put("client", new JSONObject().put("id", "client-" + gameKey))
                .put("game", new JSONObject().put("id", gameKey))
                .put("task_option", new JSONObject().put("enabled", 0)));
    }

    /**
     * A heartbeat without token opens a session (new token); one with the user's token adds the
     * seconds played, and past PLAY_LIMIT asks for a blocking popup; any other token is stale (402).
     * Replies are signed with the game's secret, "sign" first.
     */
    private static Object heartbeat(StubServer.Request req) throws Exception {
        String uid = req.param("uid");
        String gameKey = req.param("ptid");
        String secret = secrets.get(gameKey);
        String token = req.param("token");
        int duration = Integer.parseInt(req.param("duration"));
        JSONObject body;
        if (secret == null || uid == null || uid.isEmpty() || req.params.getOrDefault("access_token", "").isEmpty()) {
            body = reply(401, new JSONObject());
        } else {
            Player player = players.computeIfAbsent(uid, k -> new Player());
            synchronized (player) {
                if (token.isEmpty()) {
                    player.token = UUID.randomUUID().toString();
                    player.playSeconds += duration;
                    body = reply(200, new JSONObject().put("token", player.token).put("interval", INTERVAL));
                } else if (!token.equals(player.token)) {
                    body = reply(402, new JSONObject());
                } else {
                    player.playSeconds += duration;
                    body = player.playSeconds < PLAY_LIMIT ? reply(200, new JSONObject())
                            : reply(202, new JSONObject().put("popup", new JSONObject().put("blocking", 1)
                            .put("title", "健康游戏提示").put("content", "今天已游戏 " + player.playSeconds / 60 + " 分钟")
                            .put("buttons", new org.json.JSONArray()
                                    .put(new JSONObject().put("name", "知道了").put("action", "exit_popup"))
                                    .put(new JSONObject().put("name", "退出游戏").put("action", "kill_process")))));
                }
            }
        }
        String rest = body.toString();
        String sign = new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest((rest + (secret == null ? "" : secret)).getBytes(StandardCharsets.UTF_8))).toString(16);
        sign = String.format("%32s", sign).replace(' ', '0');
        return "{\"sign\":\"" + sign + "\"," + rest.substring(1);
    }
}
