/*
 * Implements a LoginProvider on the CtAuth SDK. init validates the config, initializes the SDK and
 * prepares the login cache. login fetches the cache, then opens the SDK's auth page; on a
 * successful callback it signs the returned codes and sends them through the UnicomApi client.
 * State is shared across calls: login stores sessionId, the auth callback stores authResult, and
 * signParams reads both. Each login registers lifecycle callbacks that keep the privacy checkbox
 * in sync, and these unregister when the auth page finishes.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.widget.CheckBox;

import cn.com.chinatelecom.account.sdk.AuthViewConfig;
import cn.com.chinatelecom.account.sdk.CtAuth;
import cn.com.chinatelecom.account.sdk.ResultListener;

import cn.m4399.operate.account.login.base.AccountManager;
import cn.m4399.operate.account.login.base.LoginTracker;
import cn.m4399.operate.account.login.base.SignUtil;
import cn.m4399.operate.account.login.base.UnicomApi;
import cn.m4399.operate.account.login.base.UnicomConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TianyiLoginProvider implements LoginProvider {
    /**
     * Returned by getAppId; this is separate from the appId field passed to the SDK.
     */
    private final String loginKey;
    /**
     * Client tagged "tianyi" with the service name; it sends the signed login and verify requests.
     */
    private final UnicomApi loginClient;
    private final String serviceName;
    private final LoginCache loginCache;

    /**
     * Set once initCtSdk runs and never reset; login initializes the SDK itself while this is
     * false.
     */
    private boolean initialized;
    // Parameters of the unified login
    private String appId;
    /**
     * Codes from the last successful auth callback; signParams dereferences this, so it must be
     * set before login or verify requests are signed.
     */
    private AuthResult authResult;
    /**
     * Copied from the config only after a successful cache fetch in login, and sent with both
     * login and verify requests.
     */
    private String sessionId;

    public TianyiLoginProvider(String loginKey, String serviceName) {
        this.loginKey = loginKey;
        this.serviceName = serviceName;
        this.loginCache = new LoginCache();
        this.loginClient = new UnicomApi("tianyi", "4.5.9", serviceName);
    }

    // Adds the signature
    private Map<String, String> signParams(String username, Map<String, String> params) {
        // Fills the caller's map in place and returns it. The sign covers exactly six values in
        // this order: access code, auth code, client id, package name, service and username. Extra
        // entries already in the map are sent but not signed.
        params.put("accessCode", authResult.accessCode);
        params.put("authCode", authResult.authCode);

        String clientId = AccountManager.getInstance().getClientId();
        params.put("clientId", clientId);

        String packageName = AppContext.getContext().getPackageName();
        params.put("packageName", packageName);

        params.put("service", serviceName);
        params.put("username", username);
        params.put("sign", SignUtil.sign(authResult.accessCode, authResult.authCode,
                clientId, packageName,
                serviceName, username));

        return params;
    }

    private void reportFailure(int code, AuthResult result) {
        // Builds one "3rd_login" log entry holding the failure code and the parsed auth result,
        // then uploads it as a single-element batch.
        LoginLogBuilder logs = new LoginLogBuilder();
        logs.setEvent("3rd_login");
        logs.setResult(new LoginResult<>(
                code,
                false,
                "3rd login failure",
                result));
        logs.setLoginParams("tianyi", "4.5.9", LoginTracker.getCanalId(), appId);

        LogUploader.upload(new JSONObject[]{logs.build()});
    }

    /**
     * 监听某些 Activity 的触发事件，以便更新运营商页面
     * <p>
     * 用以同步协议的勾选状态
     * </p>
     *
     * @param activity 调起登录页面的 Activity
     * @param params   登录参数
     */
    private void registerAuthCallbacks(Activity activity, LoginParams params) {
        // Registered on the Application so the SDK's AuthActivity, started by CtAuth rather than
        // here, can be matched by class name.
        Application app = activity.getApplication();
        app.registerActivityLifecycleCallbacks(
                new ActivityLifecycleAdapter() {
                    // Stays -1 until the user leaves the auth page; a pause then records 0 for
                    // checked or 1 for unchecked.
                    private int privacyState = -1;

                    @Override
                    public void onActivityPaused(Activity act) {
                        // 记录用户在 auth 页的勾选结果
                        if (act.getClass().getName().equals("cn.com.chinatelecom.account.sdk.ui.AuthActivity")) {
                            CheckBox cb = act.findViewById(ResUtil.getViewId("ct_auth_privacy_checkbox"));
                            if (cb != null) {
                                privacyState = cb.isChecked() ? 0 : 1;
                            }
                        }
                    }

                    @Override
                    public void onActivityResumed(Activity act) {
                        // 将用户定制的控件都应用到运营商认证界面上
                        if (act.getClass().getName().equals("cn.com.chinatelecom.account.sdk.ui.AuthActivity")) {
                            // 应用新增的 View
                            ExtendViewUtil.apply(act, params.getExtendViews());
                            // 定制 View
                            AccountManager.getInstance().getViewHelper().apply(act);

                            CheckBox cb = act.findViewById(ResUtil.getViewId("ct_auth_privacy_checkbox"));
                            // The checkbox is preset from params only before the first pause, so a
                            // resumed page keeps the user's own choice.
                            if (cb != null && privacyState == -1) {
                                cb.setChecked(params.isPrivacyChecked());
                            }
                        }
                    }

                    @Override
                    public void onActivityDestroyed(Activity act) {
                        // This login's page is closed: the next login registers its own listener.
                        if (act.isFinishing() && act.getClass().getName().equals("cn.com.chinatelecom.account.sdk.ui.AuthActivity")) {
                            act.getApplication().unregisterActivityLifecycleCallbacks(this);
                        }
                    }
                });
    }

    private void startCtAuth(final Activity activity, final LoginParams params,
                             final LoginOptions options) {
        // Captured once here, so the success and failure branches of the callback report to the
        // same context.
        final AuthContext authContext = AccountManager.getInstance().getAuthContext();

        final AuthViewBuilder viewBuilder = new AuthViewBuilder(activity.getLayoutInflater());
        Logger.info("====== 3.2 CtUnion use 3rd service...");
        LoginTracker.track(ResUtil.getStringId("m4399_login_3rd_ct"));
        // Registered before the page opens so the first resume of AuthActivity is already
        // observed.
        registerAuthCallbacks(activity, params);
        AuthViewConfig viewConfig = viewBuilder.buildViewConfig(params);

        CtAuth.getInstance().openAuthActivity(activity, viewBuilder.buildAuthConfig(params),
                viewConfig, new ResultListener() {
                    @Override
                    public void onResult(String data) {
                        AuthResult result = AuthResult.parse(data);
                        Logger.debug("====== 3.3 CtUnion callback: %s", result.isSuccess());
                        Logger.error("****** 3.3 CtUnion callback: %s", result.getCode());

                        if (result.isSuccess()) {
                            CtAuth.getInstance().finishAuthActivity();
                            // 保存取得的数据，用以签名
                            authResult = result;

                            // A copy of the extra params receives the signed fields, so params
                            // itself is not changed. Login signs with an empty username.
                            loginClient.login(sessionId, signParams("", new HashMap<>(
                                    params.getExtraParams())), authContext, options);
                        } else {
                            int code = result.getCode();
                            // The code treats 80200 and 80201 as cancellation: these always close
                            // the page and are never reported.
                            boolean canceled = code == 80200
                                    || code == 80201;
                            // For other codes the page stays open unless auto-finish is on and the
                            // view builder's privacy flag is false. In every failure case the
                            // failure is still sent to authContext.
                            if (canceled || (params.isAutoFinish()
                                    && !viewBuilder.privacyChecked)) {
                                CtAuth.getInstance().finishAuthActivity();
                            }

                            // 统计登录失败事件
                            if (!canceled) {
                                reportFailure(code, result);
                            }

                            // 返回登录失败
                            AccountManager.notifyFailure(authContext, code, result.getMessage());
                        }
                        // Cleared after every callback, whether it succeeded or failed.
                        loginCache.clear();
                    }
                });
    }

    /**
     * Reads the appId field, not config.getAppId(), so whatever init last stored is what the SDK
     * gets.
     */
    private void initCtSdk(final UnicomConfig config) {
        CtAuth.getInstance().init(
                AppContext.getContext(),
                appId,
                config.getAppSecret(),
                Logger.isDebug());
        initialized = true;
        // The logged id comes from getAppId, which is loginKey rather than the SDK appId.
        Logger.debug("====== 1.2 Init 3rd service: %s ======", getAppId() + ", " + isInitialized());
    }

    @Override
    public LoginStatus getStatus() {
        return loginCache.getStatus();
    }

    @Override
    public void login(final Activity activity, UnicomConfig config, final LoginParams params,
                      final AuthContext authContext, final LoginOptions options) {
        // 初始化授权登录 SDK
        if (!initialized) {
            // 初始化
            initCtSdk(config);
            Logger.debug("====== 3.1 CtUnion: 3rd service OK: %s", initialized);
        }

        // Login starts before the asynchronous fetch. The auth page opens only if the fetch
        // succeeds; otherwise the fetch's code and message go to authContext.
        AccountManager.getInstance().startLogin(this, authContext);
        loginCache.fetch(new Callback<CacheData>() {
            @Override
            public void onResult(LoginResult<CacheData> result) {
                if (result.isSuccess()) {
                    // 缓存 sessionId，登录时需要使用
                    sessionId = config.getSessionId();
                    // 拉取成功，调起登录界面。
                    startCtAuth(activity, params, options);
                } else {
                    AccountManager.notifyFailure(authContext,
                            result.getCode(), result.getMessage());
                }
            }
        });
    }

    @Override
    public void init(UnicomConfig config, AuthCallback callback) {
        // An empty appId, secret or sessionId reports code 180 to the callback and stops there.
        if (TextUtils.isEmpty(config.getAppId())
                || TextUtils.isEmpty(config.getAppSecret())
                || TextUtils.isEmpty(config.getSessionId())) {
            callback.onResult(180L,
                    ResUtil.getString(ResUtil.getStringId("m4399_login_error_config_miss")));
            return;
        }

        // Stored before initCtSdk, which reads this field rather than the config.
        appId = config.getAppId();

        initCtSdk(config);

        // 准备缓存
        loginCache.init(appId, serviceName, callback);

        loginClient.setAppId(appId);
    }

    @Override
    public void preLogin(final AuthCallback callback) {
        // Before init this fails with 80103. After init, the fetch's code and message go to
        // onResult.
        if (isInitialized()) {
            loginCache.fetch(new Callback<CacheData>() {
                @Override
                public void onResult(LoginResult<CacheData> result) {
                    callback.onResult(result.getCode(), result.getMessage());
                }
            });
        } else {
            callback.onResult(80103L,
                    ResUtil.getString(ResUtil.getStringId("m4399_login_error_not_init")));
        }
    }

    @Override
    public void verifyUser(String username) {
        // Signs with the given username over an empty map; this needs authResult from an earlier
        // successful auth.
        loginClient.verify(sessionId, signParams(username, new HashMap<String, String>()),
                AccountManager.getInstance().getAuthContext());
    }

    @Override
    public String getAppId() {
        return loginKey;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
