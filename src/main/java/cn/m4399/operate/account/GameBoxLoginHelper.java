package cn.m4399.operate.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.m4399.operate.ActivityLauncher;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.AppEnvironment;
import cn.m4399.operate.AppUtils;
import cn.m4399.operate.Callback;
import cn.m4399.operate.ErrorReporter;
import cn.m4399.operate.ExternalTrace;
import cn.m4399.operate.Logger;
import cn.m4399.operate.Prefs;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.SdkConfig2;
import cn.m4399.operate.account.verify.VerifyDialogFactory;
import cn.m4399.operate.account.verify.VerifyResult;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.ParamMap;
import cn.m4399.operate.provider.SdkContext;
import cn.m4399.operate.support.network.HttpRequest;

/**
 * This helper helps to start GameBox and receive result from GameBox.
 */
class GameBoxLoginHelper {
    /**
     * OAuth is done successfully, and then uses the auth data to log in with
     * the refresh token.
     *
     * @param activity Activity handling the result.
     * @param data     Result data from GameBox.
     */
    private void onOauthResult(final Activity activity, Intent data) {
        // The uid may come as a long.
        String uid = "";
        // A String or a long uid is taken as its text. Without a uid extra the initial value is kept.
        Object value = data.getExtras() == null ? null : data.getExtras().get("uid");
        if (value != null) {
            uid = String.valueOf(value);
        }
        final String refresh = data.getStringExtra("refresh_token");
        // Only cloud_ext gets a default when absent; refresh_token and account_type may be null
        // here.
        final String cloudExt = data.hasExtra("cloud_ext") ? data.getStringExtra("cloud_ext")
                : "";

        final String type = data.getStringExtra("account_type");
        // isQuickLogin() reads this key, so "phone" or "quick" makes later logins quick logins.
        Prefs.putString("key_login_type", type);
        Prefs.putString("key_cloud_ext", cloudExt);

        // Both prefs are written before the request, so they are stored even if the login fails.
        loginByRefreshToken(activity, refresh, uid, cloudExt);
    }

    /**
     * The result goes to LoginManager before the relay activity finishes.
     */
    private void deliverAndFinish(Activity activity, LoginResult<LoginResponse> result) {
        LoginManager.getInstance().onAuthResult(result);
        activity.finish();
    }

    /**
     * Checks if the login response asks for a captcha. If so, popup a captcha
     * dialog, otherwise calls back.
     */
    private void checkCaptchaRequired(final Activity activity, LoginResult<LoginResponse> result,
            final String refreshToken, final String uid) {
        LoginResponse response = result.getData();
        // A captcha answer goes to fetchUserInfoByRefresh, whose successful response comes back
        // here. A response that asks for a captcha again opens another dialog, so this repeats
        // until no captcha is needed or the dialog fails.
        if (response.needsCaptcha()) {
            // Login again, with the captcha dialog.
            new VerifyDialogFactory().showVerifyDialog(activity, response.verify, uid,
                    new Callback<VerifyResult>() {
                        @Override
                        public void onResult(LoginResult<VerifyResult> ret) {
                            if (ret.isSuccess()) {
                                fetchUserInfoByRefresh(activity, refreshToken, uid,
                                        ret.getData());
                            } else {  // captcha failed or cancelled.
                                deliverAndFinish(activity, new LoginResult<LoginResponse>(ret));
                            }
                        }
                    });
        } else {
            // Captcha dialog is unnecessary, finish this activity and report the result.
            deliverAndFinish(activity, result);
        }
    }

    /**
     * Logins again with the captcha, and then gets user info.
     */
    private void fetchUserInfoByRefresh(final Activity activity, final String refreshToken,
            final String uid, VerifyResult verify) {
        // The same refresh token and uid are resent, now with the captcha answer.
        ParamMap<String, String> params = SdkContext.getInstance().getUidParams(uid)
                .append("captcha", verify.getCaptcha())
                .append("refresh_token", refreshToken);

        HttpRequest request = HttpRequest.create();
        request.url("https://m.operator.example/openapiv2/oauth-getinfobyrefresh.html");
        request.params(params);
        request.send(LoginResponse.class, new Callback<LoginResponse>() {
            @Override
            public void onResult(LoginResult<LoginResponse> result) {
                if (result.isSuccess()) {
                    checkCaptchaRequired(activity, result, refreshToken, uid);
                } else {
                    reportRefreshAndFinish(activity, result);
                }
            }
        });
    }

    /**
     * Logins with refresh token, and then gets user info.
     */
    private void loginByRefreshToken(final Activity activity, final String refreshToken,
            final String uid, String cloudExt) {
        SdkContext.getInstance().login(refreshToken, uid, cloudExt, new Callback<LoginResponse>() {
            @Override
            public void onResult(LoginResult<LoginResponse> result) {
                if (result.isSuccess()) {
                    checkCaptchaRequired(activity, result, refreshToken, uid);
                } else {
                    reportRefreshAndFinish(activity, result);
                }
            }
        });
    }

    /**
     * Stage "refresh" marks a failed token login, and stage "parse" in onActivityResult marks an
     * unusable GameBox result. This lets the two reports be told apart.
     */
    private void reportRefreshAndFinish(Activity activity, LoginResult<LoginResponse> result) {
        ErrorReporter reporter = new ErrorReporter();
        reporter.withAction("login.auth.refresh_token");
        reporter.withActivity(activity);
        reporter.withStatusCode(result.getCode());
        reporter.withErrorResponse(result.getMessage());
        reporter.putDetail("game_box_version", AppUtils.fetchGameBoxVersionName());
        reporter.putDetail("stage", "refresh");
        reporter.report();
        // Deliver the error of refresh login.
        LoginManager.getInstance().onAuthResult(result);
        activity.finish();
    }

    /**
     * Receives the result of the GameBox OAuth activity.
     *
     * @param activity    invoked activity.
     * @param requestCode request code which passed to GameBox.
     * @param resultCode  result code of GameBox.
     * @param data        Result data when resultCode is {@link
     *                    Activity#RESULT_OK}.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Logger.debug("After GameBox Oauth: requestCode: %s, resultCode: %s, Intent: %s",
                requestCode, resultCode,
                data == null ? "empty intent" : String.valueOf(data.getExtras()));

        // 520 must match the request code passed to startActivityForResult in startGameBox.
        // Results with other request codes are ignored.
        if (requestCode == 520) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The udid from GameBox is stored before the login request that follows.
                SdkContext.getInstance().setUdid(data.getStringExtra("udid"));
                onOauthResult(activity, data);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // The user cancelled the OAuth.
                deliverAndFinish(activity,
                        new LoginResult<LoginResponse>(18,
                                false, ResUtil.getStringId("m4399_ope_account_login_user_cancelled")));
            } else {
                // This branch covers every other outcome, including RESULT_OK with a null intent.
                ErrorReporter reporter = new ErrorReporter();
                reporter.withAction("login.auth.refresh_token");
                reporter.withIntent(data);
                reporter.withStatusCode(resultCode);
                reporter.putDetail("game_box_version", AppUtils.fetchGameBoxVersionName());
                reporter.putDetail("stage", "parse");
                reporter.report();
                deliverAndFinish(activity, new LoginResult<LoginResponse>(LoginResult.FAILURE));
            }
        }
    }

    /**
     * Starts the GameBox activity for a result.
     *
     * @param fragment      Fragment which starts GameBox.
     * @param gameboxAction GameBox action to start.
     */
    void startGameBox(Fragment fragment, String gameboxAction) {
        Intent intent = new Intent(gameboxAction);
        // The explicit package ensures only the game center app can resolve the action.
        intent.setPackage("com.m4399.gamecenter");

        SdkContext context = SdkContext.getInstance();
        intent.putExtra("client_id", context.getGameConfig().client.id);
        intent.putExtra("game_id", context.getGameConfig().game.id);
        intent.putExtra("device_id", context.getDeviceIdentifier());
        intent.putExtra("game_key", SdkConfig2.getInstance().getGameInfo().getGameKey());
        intent.putExtra("channel", context.getCanalId());
        intent.putExtra("uid", context.getUser().uid);
        ExternalTrace trace = new ExternalTrace();
        // The trace marks this launch as coming from the login entry.
        trace.setSource(ResUtil.getString(ResUtil.getStringId("m4399_ope_game_box_from_login")));
        intent.putExtra("intent_external_trace", trace.build());

        Activity fragActivity = fragment.getActivity();
        Logger.debug("Use GameBox Intent, action=[%s], extra=[%s]", intent.getAction(),
                intent.getExtras());
        // The intent is built and logged even when the activity is gone, but nothing is started
        // then.
        if (!AppEnvironment.isAlive(fragActivity)) {
            Logger.info("Use GameBox Intent, startGameBoxOauth activity invalid");
            return;
        }

        try {
            // The transition animation is applied only after the start call returns without
            // throwing.
            fragment.startActivityForResult(intent, 520);
            AppContext.Settings anim = AppContext.getSettings();
            fragActivity.overridePendingTransition(anim.enterAnim, anim.exitAnim);
        } catch (Exception e) {
            // GameBox could not be started, show errors.
            ActivityLauncher.showToast(ResUtil.getStringId("m4399_ope_game_box_start_error"));
            e.printStackTrace();
            ErrorReporter reporter = new ErrorReporter();
            reporter.withAction("operate.gamebox.launch_app");
            reporter.withIntent(intent);
            reporter.withError(e);
            reporter.withEntry(fragActivity.getClass().getSimpleName());
            reporter.report();
        }
    }
}
