/*
 * Stand-in server endpoints for account login, protocol notice and game-center OAuth: the
 * login agreement (label-index key sdk_login_window), the protocol notice and agreement, the check of
 * a saved token, the account login page and its form, quick login, the login by refresh token (with
 * a verify round for accounts that ask for one) and the game center's authorization. It also adds
 * its part of the game config (agreement protocol, game-center switches) to the conf reply. Answers
 * come from the accounts held here, the tokens handed out, the protocol version and what each device
 * agreed to.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountEndpoints {
    private static volatile AccountEndpoints current;

    private static final class Account {
        final String uid, name, password, phone;
        /** Whether a token login of this account authorized by the game center must pass a verify round first. */
        final boolean verify;

        Account(String uid, String name, String password, String phone, boolean verify) {
            this.uid = uid;
            this.name = name;
            this.password = password;
            this.phone = phone;
            this.verify = verify;
        }
    }

    private final StubServer server;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** access and refresh tokens handed out → uid */
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    /** refresh tokens the game center's authorization handed out */
    private final Set<String> authorized = ConcurrentHashMap.newKeySet();
    /** device identifier → the protocol it agreed to */
    private final Map<String, String> agreed = new ConcurrentHashMap<>();
    /** login page tickets not used yet */
    private final Map<String, Boolean> tickets = new ConcurrentHashMap<>();
    private volatile String protocol = "20240101";
    private volatile boolean gameBoxEnabled;
    private volatile String simPhone;

    private AccountEndpoints(StubServer server) {
        this.server = server;
        add(new Account("10001", "player1", "pass1", "13800138000", false));
        add(new Account("10002", "player2", "pass2", "13900139000", true));
    }

    static void install(StubServer server) {
        final AccountEndpoints state = new AccountEndpoints(server);
        current = state;
        ProviderEndpoints.onLabel("sdk_login_window", state::loginWindow);
        server.on("/openapiv2/protocol-notice.html", state::protocolNotice);
        server.on("/openapiv2/protocol-agree.html", state::protocolAgree);
        server.on("/openapiv2/oauth-check.html", state::check);
        server.on("/openapiv2/oauth-loginurl.html", state::loginUrl);
        server.on("/openapiv2/oauth-loginpage.html", state::loginPage);
        server.on("/openapiv2/oauth-loginsubmit.html", state::loginSubmit);
        server.on("/openapiv2/oauth-callback.html", req -> "<html><body>OK</body></html>");
        server.on("/openapiv2/oauth-quicklogin.html", state::quickLogin);
        server.on("/openapiv2/oauth-getinfobyrefresh.html", state::tokenLogin);
        server.on("/openapiv2/oauth-authorize.html", state::authorize);
        final StubServer.Endpoint conf = server.endpoint("/openapiv2/conf.html");
        server.on("/openapiv2/conf.html", req -> {
            JSONObject reply = new JSONObject(String.valueOf(conf.handle(req)));
            JSONObject result = reply.optJSONObject("result");
            if (result != null) {
                result.put("agreement", new JSONObject().put("protocol", state.protocol));
                result.put("game_box", new JSONObject().put("required", 0).put("enabled", state.gameBoxEnabled ? 1 : 0));
            }
            return reply;
        });
    }

    /** A newer protocol makes devices that agreed to an older one see the notice again. */
    public static void setProtocol(String protocol) {
        current.protocol = protocol;
    }

    /** Whether the conf reply asks games to log in through the game center. */
    public static void setGameBoxEnabled(boolean enabled) {
        current.gameBoxEnabled = enabled;
    }

    /** The phone number the network tells for this device (quick login), or null. */
    public static void setSimPhone(String phone) {
        current.simPhone = phone;
    }

    private void add(Account account) {
        accounts.put(account.uid, account);
    }

    private Account byName(String name) {
        for (Account account : accounts.values()) {
            if (account.name.equals(name)) {
                return account;
            }
        }
        return null;
    }

    private static JSONObject reply(int code, String message, JSONObject result) throws Exception {
        JSONObject json = new JSONObject().put("code", code).put("message", message);
        return result == null ? json : json.put("result", result);
    }

    private static String deviceId(StubServer.Request req) throws Exception {
        return ProviderEndpoints.device(req).optString("DEVICE_IDENTIFIER");
    }

    private String issue(Map<String, String> tokens, Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account.uid);
        return token;
    }

    /** A user object with a new access token. */
    private JSONObject login(Account account) throws Exception {
        return new JSONObject()
                .put("user", new JSONObject().put("uid", account.uid).put("name", account.name)
                        .put("access_token", issue(accessTokens, account)).put("state", "s" + account.uid)
                        .put("greeting", account.name + "，欢迎回来"))
                .put("username", account.name);
    }

    private Object loginWindow(StubServer.Request req) throws Exception {
        String version = protocol;
        if (version.equals(agreed.get(deviceId(req)))) {
            return reply(200, "no new agreement", null);
        }
        String link = server.url() + "/openapiv2/agreement.html?v=" + version;
        return reply(200, "success", new JSONObject()
                .put("title", "用户协议与隐私政策")
                .put("content", "请阅读并同意<a href=\"" + link + "\">《用户协议》</a>（版本 " + version + "）")
                .put("tips", "")
                .put("read", "点击同意即表示您已阅读并同意上述协议")
                .put("btn_ok", new JSONObject().put("name", "同意").put("func", "ok"))
                .put("btn_cancel", new JSONObject().put("name", "不同意").put("func", "cancel")));
    }

    private Object protocolNotice(StubServer.Request req) throws Exception {
        String version = protocol;
        if (version.equals(req.param("protocol"))) {
            return reply(200, "no new protocol", null);
        }
        return reply(200, "success", new JSONObject()
                .put("title", "协议更新")
                .put("content", "用户协议已更新至版本 " + version)
                .put("read", "请阅读后选择")
                .put("buttons", new JSONArray()
                        .put(new JSONObject().put("name", "不同意").put("func", "cancel"))
                        .put(new JSONObject().put("name", "同意").put("func", "ok"))));
    }

    private Object protocolAgree(StubServer.Request req) throws Exception {
        String version = String.valueOf(req.param("protocol"));
        agreed.put(deviceId(req), version);
        return reply(200, "success", new JSONObject().put("protocol", version).put("uid", req.param("uid")));
    }

    /** A saved token that still holds logs its user in; otherwise only the name to offer comes back. */
    private Object check(StubServer.Request req) throws Exception {
        String uid = req.param("uid");
        String token = req.param("access_token");
        Account account = uid == null ? null : accounts.get(uid);
        if (account != null && uid.equals(accessTokens.get(String.valueOf(token)))) {
            accessTokens.remove(token);
            return reply(200, "success", login(account));
        }
        String username = req.param("username");
        return reply(200, "success", new JSONObject().put("username", username == null ? "" : username));
    }

    private Object loginUrl(StubServer.Request req) throws Exception {
        String ticket = UUID.randomUUID().toString().replace("-", "");
        tickets.put(ticket, true);
        String username = req.param("username") == null ? "" : req.param("username");
        return reply(200, "success", new JSONObject().put("url", server.url()
                + "/openapiv2/oauth-loginpage.html?ticket=" + ticket + "&username=" + URLEncoder.encode(username, "UTF-8")));
    }

    private Object loginPage(StubServer.Request req) {
        return "<html><body><form id=\"f\">"
                + "<input name=\"ticket\" type=\"hidden\" value=\"" + req.param("ticket") + "\"/>"
                + "<input name=\"username\" value=\"" + req.param("username") + "\"/>"
                + "<input name=\"password\" type=\"password\"/><button>登录</button></form>"
                + "<p id=\"e\"></p><script>document.getElementById('f').onsubmit=function(ev){ev.preventDefault();"
                + "fetch('oauth-loginsubmit.html',{method:'POST',body:new URLSearchParams(new FormData(this))})"
                + ".then(function(r){return r.json();}).then(function(j){if(j.code==200){location.href=j.result.redirect;}"
                + "else{document.getElementById('e').textContent=j.message;}});};</script></body></html>";
    }

    /** The page's form: right credentials end the page on oauth-callback.html with a refresh token. */
    private Object loginSubmit(StubServer.Request req) throws Exception {
        if (tickets.get(String.valueOf(req.param("ticket"))) == null) {
            return reply(403, "页面已过期，请重新打开", null);
        }
        Account account = byName(String.valueOf(req.param("username")));
        if (account == null || !account.password.equals(req.param("password"))) {
            return reply(401, "账号或密码错误", null);
        }
        tickets.remove(req.param("ticket"));
        return reply(200, "success", new JSONObject().put("redirect", server.url()
                + "/openapiv2/oauth-callback.html?uid=" + account.uid + "&refresh_token=" + issue(refreshTokens, account)));
    }

    /** Quick login: the account whose phone the network tells for this device. */
    private Object quickLogin(StubServer.Request req) throws Exception {
        String step = String.valueOf(req.param("step"));
        if ("agreement".equals(step)) {
            return reply(200, "success", new JSONObject()
                    .put("agreement_url", server.url() + "/openapiv2/agreement.html?v=" + protocol)
                    .put("privacy_url", server.url() + "/openapiv2/privacy.html?v=" + protocol));
        }
        Account account = null;
        for (Account candidate : accounts.values()) {
            if (candidate.phone.equals(simPhone)) {
                account = candidate;
            }
        }
        if (account == null) {
            return reply(404, "本机号码无法识别", null);
        }
        if ("check".equals(step)) {
            return reply(200, "success", new JSONObject()
                    .put("phone", account.phone.substring(0, 3) + "****" + account.phone.substring(7)));
        }
        return reply(200, "success", login(account));
    }

    /**
     * The login by refresh token, or by a saved user's access token. A game-center login of an
     * account that asks for verification first answers with a verify object (an Sm check of its
     * phone); the same login with the passed check as "captcha" logs in.
     */
    private Object tokenLogin(StubServer.Request req) throws Exception {
        String refreshToken = String.valueOf(req.param("refresh_token"));
        // A saved user's access token (sent without a refresh token) logs it in once.
        String uid = req.param("refresh_token") != null ? refreshTokens.get(refreshToken)
                : accessTokens.remove(String.valueOf(req.param("access_token")));
        String claimed = ProviderEndpoints.device(req).optString("UID");
        if (uid == null || !uid.equals(claimed)) {
            return reply(401, "登录已失效，请重新登录", null);
        }
        Account account = accounts.get(uid);
        String captcha = req.param("captcha");
        if (account.verify && authorized.contains(refreshToken) && (captcha == null || !VerifyEndpoints.passed(captcha))) {
            return reply(200, "success", new JSONObject().put("verify", new JSONObject()
                    .put("type", 4).put("phone", account.phone).put("token", VerifyEndpoints.smToken(account.phone))
                    .put("message", "请验证绑定的手机")));
        }
        refreshTokens.remove(refreshToken);
        authorized.remove(refreshToken);
        return reply(200, "success", login(account));
    }

    /** The game center's sign-in: an account's credentials give its uid and a refresh token. */
    private Object authorize(StubServer.Request req) throws Exception {
        Account account = byName(String.valueOf(req.param("username")));
        if (account == null || !account.password.equals(req.param("password")) || req.param("client_id") == null) {
            return reply(401, "账号或密码错误", null);
        }
        String refreshToken = issue(refreshTokens, account);
        authorized.add(refreshToken);
        return reply(200, "success", new JSONObject().put("uid", account.uid).put("refresh_token", refreshToken));
    }
}
