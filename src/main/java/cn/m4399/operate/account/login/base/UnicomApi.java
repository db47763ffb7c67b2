/*
 * Sends a carrier login or verify request to the project server and reports the outcome to the
 * pending login through AccountManager. Both entry points use one post step. It merges the
 * caller's parameters with this client's SDK name, version, service, app id and request sequence,
 * then parses the reply into a user. setAppId affects only requests sent after it.
 */
package cn.m4399.operate.account.login.base;

import org.json.JSONObject;

import java.util.Map;

import cn.m4399.operate.AuthContext;
import cn.m4399.operate.Callback;
import cn.m4399.operate.LoginOptions;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.ParamMap;
import cn.m4399.operate.account.onekey.cu.CuResponseParser;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.network.HttpRequest;

/**
 * The project server's carrier-login client: sends the signed login or verify request of a carrier
 * SDK and hands the user, or the failure, to the pending login.
 */
public class UnicomApi {
    private static final String LOGIN_URL = "https://m.operator.example/openapiv2/oauth-3rdLogin.html";
    private static final String VERIFY_URL = "https://m.operator.example/openapiv2/oauth-3rdVerify.html";

    private final String sdkName;
    private final String sdkVersion;
    private final String service;
    /**
     * Empty until setAppId is called, and sent as app_id on every request.
     */
    private String appId = "";

    public UnicomApi(String sdkName, String sdkVersion, String service) {
        this.sdkName = sdkName;
        this.sdkVersion = sdkVersion;
        this.service = service;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Posts to the login endpoint; the rest of the request is built exactly as for verify.
     */
    public void login(String seq, Map<String, String> params, AuthContext context, LoginOptions options) {
        post(LOGIN_URL, seq, params, context);
    }

    public void verify(String seq, Map<String, String> params, AuthContext context) {
        post(VERIFY_URL, seq, params, context);
    }

    /**
     * The caller's map is copied into a new ParamMap, so the fields added here do not appear in
     * the caller's map.
     */
    private void post(String url, String seq, Map<String, String> params, final AuthContext context) {
        ParamMap<String, String> all = new ParamMap<>();
        all.putAll(params);
        // These five fields are added after the caller's params, so every request carries them
        // whatever the caller passed.
        all.append("sdk", sdkName).append("sdk_version", sdkVersion).append("sdk_service", service)
                .append("app_id", appId).append("seq", seq);
        HttpRequest.create().url(url).params(all).send(UserResponse.class, new Callback<UserResponse>() {
            @Override
            public void onResult(LoginResult<UserResponse> result) {
                // On success the parsed user goes to notifySuccess. On any failure the result's
                // code and message go to notifyFailure. Each response therefore leads to one of
                // the two calls.
                if (result.isSuccess()) {
                    AccountManager.notifySuccess(context, result.getData().user);
                } else {
                    AccountManager.notifyFailure(context, result.getCode(), result.getMessage());
                }
            }
        });
    }

    /**
     * The reply type for HttpRequest. The carrier parser reads the common fields first, then the
     * same JSON is read again for the user.
     */
    static class UserResponse extends CuResponseParser {
        UserModel user;

        @Override
        public void parse(JSONObject json) {
            super.parse(json);
            user = UserModel.fromJson(json);
        }
    }
}
