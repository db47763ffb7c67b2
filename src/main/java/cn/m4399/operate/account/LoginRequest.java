/*
 * Builds the parameter maps for three login-server calls and sends them with HttpRequest, which
 * parses the replies into LoginResponse or ResultReply. check and fetchLoginUrl start from the
 * device parameters and refresh starts from the uid parameters; each call then adds its own
 * fields.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.Callback;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.ParamMap;
import cn.m4399.operate.ResultReply;
import cn.m4399.operate.provider.SdkContext;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.network.HttpRequest;

/**
 * The login server's checks: whether a saved token still holds, the login of a saved user, and the
 * url of the account login page. Callbacks come on the main thread.
 */
class LoginRequest {
    private static final String CHECK_URL = "https://m.operator.example/openapiv2/oauth-check.html";

    /**
     * Sends the last account name of the history and, when useSavedToken, the current user's token
     * unless its session was marked for relogin. Fails only when the server can't be asked.
     */
    void check(boolean useSavedToken, Callback<LoginResponse> callback) {
        UserModel user = SdkContext.getInstance().getUser();
        ParamMap<String, String> params = SdkContext.getInstance().getDeviceParams()
                .append("username", AccountHistory.getHistoryAccounts().split(",")[0]);
        // The token is sent only when it is asked for, the user is valid and LoginStateStore has
        // not marked this uid for relogin; otherwise the server sees just the username.
        if (useSavedToken && user.isValid() && !LoginStateStore.needsRelogin(user.uid)) {
            params.append("uid", user.uid).append("access_token", user.accessToken);
        }
        HttpRequest.create().url(CHECK_URL).params(params).send(LoginResponse.class, callback);
    }

    /** Logs a saved user in again by its token; a token the server no longer holds fails. */
    void refresh(UserModel user, Callback<LoginResponse> callback) {
        // The uid goes in both through the uid parameters and as its own field, together with the
        // saved access token.
        ParamMap<String, String> params = SdkContext.getInstance().getUidParams(user.uid)
                .append("uid", user.uid)
                .append("access_token", user.accessToken);
        HttpRequest.create().url("https://m.operator.example/openapiv2/oauth-getinfobyrefresh.html").params(params)
                .send(LoginResponse.class, callback);
    }

    /** The account login page for these credentials (both may be empty). */
    void fetchLoginUrl(String username, String password, final Callback<String> callback) {
        ParamMap<String, String> params = SdkContext.getInstance().getDeviceParams()
                .append("username", username)
                .append("password", password);
        HttpRequest.create().url("https://m.operator.example/openapiv2/oauth-loginurl.html").params(params)
                .send(ResultReply.class, new Callback<ResultReply>() {
                    @Override
                    public void onResult(LoginResult<ResultReply> result) {
                        // Keeps the reply's outcome and extracts only the url; a reply with no
                        // data gives null.
                        callback.onResult(new LoginResult<>(result,
                                result.getData() == null ? null : result.getData().result.optString("url")));
                    }
                });
    }
}
