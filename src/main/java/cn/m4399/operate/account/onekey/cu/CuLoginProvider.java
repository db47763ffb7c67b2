/*
 * Holds the state shared by the one-key login classes: config and callback for CuLoginActivity,
 * the session that prefetches the masked number, and the newUser flag, token and seq used to sign
 * requests. init checks the app id and key, initialises the SDK and starts a prelogin. preLogin
 * and login both go through session.fetch, and a successful fetch during login also creates a new
 * seq and opens the screen. CuLoginResultTask later writes accessToken, sends the request through
 * requester and clears callback and session.
 */
package cn.m4399.operate.account.onekey.cu;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.AuthCallback;
import cn.m4399.operate.AuthContext;
import cn.m4399.operate.Callback;
import cn.m4399.operate.LoginOptions;
import cn.m4399.operate.LoginParams;
import cn.m4399.operate.LoginProvider;
import cn.m4399.operate.LoginStatus;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.account.login.base.AccountManager;
import cn.m4399.operate.account.login.base.LoginTracker;
import cn.m4399.operate.account.login.base.SignUtil;
import cn.m4399.operate.account.login.base.UnicomApi;
import cn.m4399.operate.account.login.base.UnicomConfig;
import cn.m4399.operate.LoginResult;

import com.unicom.online.account.shield.UniAccountHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Carrier one-key login. Flow: init inits the SDK and prefetches, login fetches the session
 * and opens CuLoginActivity, and CuLoginResultTask sends the final request.
 */
public class CuLoginProvider implements LoginProvider {
    /**
     * Fixed at construction and returned by getAppId. init uses the config's app id for the SDK
     * and requester, and uses this one only for checkNewUser.
     */
    private final String appId;
    private final String service;

    /**
     * Package-private state that CuLoginActivity and CuLoginResultTask read and write; config and
     * callback are set only when the login screen starts.
     */
    LoginParams config;
    final CuLoginSession session;
    final UnicomApi requester;
    Callback<String> callback;

    // Login data
    boolean newUser;
    /**
     * accessToken is written by CuLoginResultTask from the screen's result; seq is recreated on
     * each successful fetch in login.
     */
    String accessToken;
    String seq;

    /**
     * Set by initUniAccount and never cleared; it gates preLogin and the one-time SDK init in
     * login.
     */
    private boolean initialized;

    public CuLoginProvider(String appId, String service) {
        this.appId = appId;
        this.service = service;

        session = new CuLoginSession();
        requester = new UnicomApi("unicom", "2.9.0", "unicom");
    }

    /**
     * Fills the given map in place and returns it. The sign is computed over the same token,
     * client id, package, service and user name that go into the map: an empty user name for
     * login, or the verify code for verifyUser.
     */
    Map<String, String> addAuthParams(String userName, Map<String, String> into) {
        into.put("accessToken", accessToken);

        // Set package info.
        String clientId = AccountManager.getInstance().getClientId();
        into.put("clientId", clientId);
        String packageName = AppContext.getContext().getPackageName();
        into.put("packageName", packageName);
        into.put("service", service);
        into.put("username", userName);

        into.put("sign", SignUtil.sign(accessToken, clientId, packageName, service, userName));

        return into;
    }

    private void startLoginActivity(Activity activity,
            LoginParams params,
            LoginOptions options) {
        // Null params fall back to a default LoginParams, so the activity always has a config to
        // read.
        config = (null != params) ? params : new LoginParams();

        AuthContext context = AccountManager.getInstance().getAuthContext();
        callback = new CuLoginCallback(this, activity, context, options);

        Logger.info("====== 3.2 Login-Cu start activity...");

        LoginTracker.track(ResUtil.getStringId("m4399_login_3rd_uc"));

        Intent intent = new Intent(activity, CuLoginActivity.class);
        // These key strings must match CuLoginActivity's constants.
        intent.putExtra("UcLoginActivity.KEY_DESENSITISED_PHONE_NO", session.getMaskedPhone());
        intent.putExtra("UcLoginActivity.KEY_DESENSITISED_ACCESS_CODE", session.getAccessCode());
        activity.startActivity(intent);
        activity.overridePendingTransition(config.getStartEnterAnim(), config.getStartExitAnim());
    }

    private void initUniAccount(UnicomConfig config) {
        // The cache flag is turned off before the SDK init, and initialized is set only after that
        // init call returns.
        UniAccountHelper.getInstance().setUseCacheFlag(false);

        UniAccountHelper.getInstance().init(AppContext.getContext(), config.getAppId(), false);
        initialized = true;

        Logger.debug("====== 1.2 Init 3rd service: %s, %s ", getAppId(), isInitialized());
    }

    @Override
    public LoginStatus getStatus() {
        return session.getStatus();
    }

    @Override
    public void login(final Activity activity,
            UnicomConfig config,
            final LoginParams params,
            final AuthContext context,
            final LoginOptions options) {
        // Initialises only once here, while init re-initialises unconditionally.
        if (!initialized) {
            this.initUniAccount(config);

            Logger.debug("====== 3.1 Login-Cu: 3rd service OK: %s", initialized);
        }

        AccountManager.getInstance().startLogin(this, context);
        session.fetch(new Callback<CuPreLoginStatus>() {
            @Override
            public void onResult(LoginResult<CuPreLoginStatus> result) {
                // Only a successful fetch starts the screen. A failure reports its code and
                // message through AccountManager, and no seq is created.
                if (result.isSuccess()) {
                    seq = UnicomConfig.createSeq();
                    startLoginActivity(activity, params, options);
                } else {
                    AccountManager.notifyFailure(context, result.getCode(), result.getMessage());
                }
            }
        });
    }

    @Override
    public void init(UnicomConfig config, final AuthCallback callback) {
        String appId = config.getAppId();
        // A missing app id or key reports code 180 and returns before any SDK init.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(config.getAppKey())) {
            callback.onResult(180L,
                    ResUtil.getString(ResUtil.getStringId("m4399_login_error_config_miss")));
            return;
        }
        initUniAccount(config);

        // The newUser flag is kept on the provider. It later adds the "confirm_login" action and
        // blocks new numbers in preLogin.
        newUser = config.checkNewUser(this.appId);
        session.preLogin(appId, service, newUser, callback);

        requester.setAppId(appId);
    }

    @Override
    public void preLogin(final AuthCallback authCallback) {
        if (isInitialized()) {
            session.fetch(new Callback<CuPreLoginStatus>() {
                @Override
                public void onResult(LoginResult<CuPreLoginStatus> result) {
                    // Code 6 replaces a successful result only when newUser is set and the fetched
                    // number is new. For example, a success with newPhoneNo false passes its code
                    // and message through unchanged.
                    if (result.isSuccess() && newUser && session.getStatus().isNewPhoneNo()) {
                        authCallback.onResult(6L,
                                ResUtil.getString(ResUtil.getStringId("m4399_login_error_new_user_disabled")));
                        return;
                    }

                    authCallback.onResult(result.getCode(), result.getMessage());
                }
            });
        } else {
            // 80103 means init or login has not yet initialised the SDK.
            authCallback.onResult(80103L,
                    ResUtil.getString(ResUtil.getStringId("m4399_login_error_not_init")));
        }
    }

    @Override
    public void verifyUser(String verifyCode) {
        // Uses the seq from the last login fetch and the current accessToken, and signs with the
        // verify code as the user name.
        requester.verify(seq,
                addAuthParams(verifyCode, new HashMap<String, String>()),
                AccountManager.getInstance().getAuthContext());
    }

    @Override
    public String getAppId() {
        return appId;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Null after CuLoginResultTask runs, until the next startLoginActivity.
     */
    Callback<String> getCallback() {
        return callback;
    }

    LoginParams getConfig() {
        return config;
    }
}
