/*
 * Runs the login flows. A LoginRequest check chooses between a game center OAuth relay, the
 * quick-login dialog with its agreement step, and a web login page, and results come back through
 * onAuthResult. A valid user then goes through onLoginSucceeded, which saves the user and a
 * pending success result, initializes the SDK and checks anti-addiction. After that,
 * onBindPhoneFinished shows the bind-phone and agreement dialogs and hands the pending result to
 * deliverResult. These asynchronous callbacks share the flow state in fields, so onLoginSucceeded
 * must store loginResult before onBindPhoneFinished delivers it.
 */
package cn.m4399.operate.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import cn.m4399.operate.ActivityLauncher;
import cn.m4399.operate.AgreementLoader;
import cn.m4399.operate.HeartbeatResult;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.AppEnvironment;
import cn.m4399.operate.AppUtils;
import cn.m4399.operate.Bubble;
import cn.m4399.operate.Callback;
import cn.m4399.operate.Collector;
import cn.m4399.operate.LoginEvents;
import cn.m4399.operate.Logger;
import cn.m4399.operate.Prefs;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.SdkConfig2;
import cn.m4399.operate.SdkInitializer;
import cn.m4399.operate.SessionState;
import cn.m4399.operate.SessionStore;
import cn.m4399.operate.StateCache;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.common.dialog.LoadingDialog;
import cn.m4399.operate.OperateRouter;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.provider.SdkContext;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.network.HttpRequest;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Observable;

/**
 * This is a process-wide singleton. Each entry point (login, loginWithSwitch, relogin,
 * loginWithUser) resets the per-flow fields, so a new flow replaces the callback of one still
 * pending. Observers receive the user after each delivered result.
 */
class LoginManager extends Observable {
    private static final LoginManager instance = new LoginManager();
    /**
     * Type passed by the entry point; onBindPhoneFinished saves the login state and calls the
     * game's LoginListener only for types 21 to 25.
     */
    private int loginType;
    /**
     * Set true by deliverResult and reset at each flow start and in startQuickLogin; when it is
     * true, onBindPhoneFinished only connects the service holder and skips its dialogs.
     */
    private boolean resultDelivered;
    /**
     * Held weakly so the singleton does not keep the activity alive; get() returns null once the
     * activity has been collected.
     */
    private WeakReference<Activity> activityRef;
    // Saves a result of login, ready to be delivered later.
    private LoginResult<UserModel> loginResult;
    /**
     * The caller's callback; deliverResult clears it before calling it, so a later delivery
     * without a new flow only logs a warning.
     */
    private Callback<UserModel> userCallback;
    /**
     * Set by loginWithSwitch, cleared by login and loginWithUser, left as is by relogin;
     * onLoginSucceeded may call it with success after the anti-addiction check.
     */
    private Callback<Void> switchCallback;
    /**
     * Title resource for the web login page and the agreement loader; login sets the login title,
     * loginWithSwitch and relogin the switch title, and loginWithUser leaves it unchanged.
     */
    int titleResId;

    /**
     * Dismisses only while the activity is alive and the dialog is showing; an exception from
     * dismiss is printed and swallowed so the calling callback carries on.
     */
    private void dismissSafely(Activity activity, Dialog dialog) {
        if (AppEnvironment.isAlive(activity) && dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the login dialog steps, falling back to account login.
     */
    private void startQuickLogin(final Activity activity,
            final Dialog dialog,
            final LoginRequest request,
            final LoginResponse response) {
        // Cleared for this attempt so that a later onBindPhoneFinished shows the bind-phone step
        // instead of only reconnecting.
        resultDelivered = false;

        final LoginDialog loginDialog = new LoginDialog();
        // LoginDialog reports to LoginStepCallback: success goes on to load the agreement, and
        // failure falls back to account login with the username and password from the check
        // response.
        loginDialog.start(new LoginStepCallback(this, loginDialog, activity, dialog, response, request));
    }

    /**
     * Holds the common variables of the login dialog steps.
     */
    static class LoginStepCallback implements Callback<Void> {
        final LoginManager loginManager;
        final LoginDialog loginDialog;
        final Activity activity;
        final Dialog dialog;
        final LoginResponse response;
        final LoginRequest request;

        LoginStepCallback(LoginManager loginManager,
                LoginDialog loginDialog,
                Activity activity,
                Dialog dialog,
                LoginResponse response,
                LoginRequest request) {

            this.loginManager = loginManager;
            this.loginDialog = loginDialog;
            this.activity = activity;
            this.dialog = dialog;
            this.response = response;
            this.request = request;
        }

        private View.OnClickListener createLinkListener(final String url) {
            return new LinkClickListener(this, url);
        }

        @Override
        public void onResult(LoginResult<Void> result) {
            if (result.isSuccess()) {
                // AgreementCallback shows the loaded agreement and dismisses the loading dialog,
                // so nothing is dismissed here.
                loginDialog.loadAgreement(new AgreementCallback(this), loginManager.titleResId);
                return;
            }
            // Fall back to account login.
            loginManager.loginWithAccount(activity, dialog, response.username, response.password, request);
        }
    }

    /**
     * Executes when click the link of agreement.
     */
    static class LinkClickListener implements View.OnClickListener {
        final LoginStepCallback stepCallback;
        final String url;

        LinkClickListener(LoginStepCallback stepCallback, String url) {
            this.stepCallback = stepCallback;
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            // After the page opens from the step's activity, the activity that hosts the clicked
            // view is finished when the view's context is an Activity.
            stepCallback.loginManager.openWebPage(stepCallback.activity, url);
            if (v.getContext() instanceof Activity) {
                ((Activity) v.getContext()).finish();
            }
        }
    }

    /**
     * Shows the loaded agreement with listeners for its agreement and privacy urls; on failure it
     * reports code 26 with the loader's message through onAuthResult, and deliverResult keeps code
     * 26 as it is.
     */
    static class AgreementCallback implements Callback<AgreementLoader.AgreementData> {
        final LoginStepCallback stepCallback;

        AgreementCallback(LoginStepCallback stepCallback) {
            this.stepCallback = stepCallback;
        }

        @Override
        public void onResult(LoginResult<AgreementLoader.AgreementData> data) {
            if (data.isSuccess()) {
                AgreementLoader.AgreementData agreement = data.getData();
                stepCallback.loginDialog.showAgreement(stepCallback.activity,
                        stepCallback.createLinkListener(agreement.agreementUrl),
                        stepCallback.createLinkListener(agreement.privacyUrl));
            } else {
                stepCallback.loginManager.onAuthResult(new LoginResult<LoginResponse>(
                        26, false, data.getMessage()));
            }
            stepCallback.loginManager.dismissSafely(stepCallback.activity, stepCallback.dialog);
        }
    }

    final void loginWithAccount(final Activity activity, final Dialog dialog,
            final String username, final String password, final LoginRequest request) {
        // The request turns the username and password into a login url; success opens it as a web
        // page, failure is delivered to the caller, and the loading dialog is dismissed after
        // either branch.
        request.fetchLoginUrl(username, password, new Callback<String>() {
            @Override
            public void onResult(LoginResult<String> result) {
                if (result.isSuccess()) {
                    openWebPage(activity, result.getData());
                } else {
                    deliverResult(new LoginResult<UserModel>(result));
                }

                dismissSafely(activity, dialog);
            }
        });
    }

    /**
     * Opens a translucent OperateActivity hosting LoginRelayFragment and passes the game center
     * action as an extra: OAUTH for login, SWITCH_USER for switching and relogin.
     */
    private void startOauthRelay(Activity activity, String action) {
        OperateRouter.Builder builder = OperateRouter.builder();
        builder.setFragment(LoginRelayFragment.class);
        builder.putExtra("LoginRelayFragment.KEY_ACTION_OAUTH", action);
        builder.setTheme(ResUtil.getStyleId("m4399.Operate.Theme.Activity.Translucent"));
        builder.start(activity, OperateActivity.class);
    }

    // After user is login, do other behaviors:
    // 1. Save user
    // 2. Initialize
    // 3. Anti-addiction
    private void onLoginSucceeded(LoginResponse response) {
        final UserModel user = response.user;
        // Save the success result to deliver it later.
        loginResult = new LoginResult<>(LoginResult.SUCCESS, response.user);
        saveUser(user);

        // When the game skips post-login work, the user is only saved: initialization,
        // anti-addiction and onBindPhoneFinished are not started from here, so this method leaves
        // the pending result undelivered.
        if (SdkConfig2.getInstance().getGameInfo().isPostLoginSkipped()) {
            return;
        }

        AgreementChecker.retryUpload();
        StateCache.refresh();

        // The anti-addiction check waits for SDK initialization and runs whatever its outcome,
        // because this callback does not inspect ret.
        SdkInitializer.ensureInitialized(new Callback<Boolean>() {
            @Override
            public void onResult(LoginResult<Boolean> ret) {
                SdkContext.getInstance().getAntiAddiction().setPending(false);
                SdkContext.getInstance().getAntiAddiction().check(user, new Callback<HeartbeatResult>() {
                    @Override
                    public void onResult(LoginResult<HeartbeatResult> ret) {
                        // An error only shows a toast. If play is allowed, onBindPhoneFinished
                        // runs unless the result was already handled, and switchCallback, if set,
                        // gets success. If play is not allowed, switchCallback gets success only
                        // when the result asks for notification, and nothing is delivered from
                        // this path.
                        if (ResultChecker.isError(ret)) {
                            ActivityLauncher.showToast(ret.getMessage());
                        } else {
                            if (ResultChecker.canPlay(ret)) {
                                if (!ResultChecker.isHandled(ret)) {
                                    // Continue with the bind-phone dialog.
                                    onBindPhoneFinished();
                                }
                                if (switchCallback == null) {
                                    return;
                                }
                            } else {
                                if (switchCallback == null || !ResultChecker.shouldNotify(ret)) {
                                    return;
                                }
                            }
                            switchCallback.onResult(LoginResult.SUCCESS);
                        }
                    }
                });
            }
        });
    }

    /**
     * Makes the user current and persists it, then moves the name to the front of the account
     * history.
     */
    private void saveUser(UserModel model) {
        // 保存用户数据
        SdkContext.getInstance().setUser(model);
        SdkContext.getInstance().saveUser(model);
        // 保存用户名到历史列表
        AccountHistory.addHistoryAccount(model.name);
    }

    /**
     * Runs the agreement check on the flow's activity; if that activity is gone or not alive, the
     * callback is never called and the rest of onBindPhoneFinished does not run.
     */
    private void showDialog(final Callback<Void> callback) {
        Activity activity = activityRef.get();
        if (AppEnvironment.isAlive(activity)) {
            AgreementChecker.checkAgreement(activity, callback);
        }
    }

    /**
     * Deliver the login result to the registered callback and observers.
     */
    private void deliverResult(LoginResult<UserModel> rawResult) {
        // Without a registered callback, observers are not notified either and resultDelivered
        // keeps its value.
        if (userCallback != null) {
            resultDelivered = true;

            UserModel user = rawResult.getData();
            int code;
            // Maps the raw code: 0, 200 and 100 become 16; 18, 20, 22, 23, 26, 607 and 608 pass
            // through unchanged; any other code becomes 25, so a raw 500 reaches the caller as 25.
            switch (rawResult.getCode()) {
                case 0:
                case 200:
                case 100:
                    code = 16;
                    break;
                case 22:
                case 18:
                case 20:
                case 23:
                case 26:
                case 607:
                case 608:
                    code = rawResult.getCode();
                    break;
                default:
                    code = 25;
            }

            // The callback is taken into a local and cleared before the call, so a callback that
            // starts a new flow keeps the callback that flow registers.
            Callback<UserModel> callback = userCallback;

            // Cleared so that the callback is invoked only once.
            userCallback = null;

            // Success needs a successful raw result and a code other than 607 or 608, so a
            // successful raw result with code 607 still reaches the caller as a failure.
            callback.onResult(new LoginResult<UserModel>(
                    code, code != 607 && code != 608 && rawResult.isSuccess(),
                    rawResult.getMessage(), user));

            // java.util.Observable only notifies after setChanged, so both calls are needed for
            // observers to receive the user.
            setChanged();
            notifyObservers(user);
        } else {
            Logger.warn("WARNING: Login callback is NULL!");
        }
    }

    /**
     * Shows the greeting in a top-centered bubble that appears after 1000 ms and, 1000 ms later,
     * is asked to dismiss after 3000 ms. An empty greeting shows nothing, and any throwable,
     * including a failed inflate, is ignored.
     */
    private void showGreeting(UserModel user) {
        try {
            final TextView greetingView = (TextView) AppContext.inflate(
                    ResUtil.getLayoutId("m4399_ope_banner_login_greeting"));

            if (TextUtils.isEmpty(user.greeting)) {
                return;
            }

            greetingView.setText(user.greeting);
            greetingView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @SuppressLint("RtlHardcoded")
                        @Override
                        public boolean onPreDraw() {
                            // Removes itself on the first pre-draw so the line count is checked
                            // once; returning false cancels that drawing pass so the view is drawn
                            // again with its final gravity.
                            greetingView.getViewTreeObserver().removeOnPreDrawListener(this);
                            if (greetingView.getLineCount() > 1) {
                                // Left-align multi-line greetings.
                                greetingView.setGravity(Gravity.LEFT);
                            }
                            return false;
                        }
                    });

            final Bubble bubble = Bubble.create();
            bubble.setView(greetingView);
            bubble.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            bubble.setAnimationStyle(android.R.style.Animation_Toast);
            bubble.setWidth(ResUtil.getDimensionPixelSize(ResUtil.getDimenId("m4399_ope_login_banner_width")));

            bubble.showDelayed(1000L);
            greetingView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bubble.dismissDelayed(3000L);
                }
            }, 1000L);
        } catch (Throwable ignore) {
        }
    }

    static LoginManager getInstance() {
        return instance;
    }

    /**
     * Only the preference changes; isQuickLogin still returns true while the stored login type is
     * phone or quick.
     */
    void disableQuickLogin() {
        Prefs.putBoolean("Login.KEY_USE_QUICK_LOGIN", false);
    }

    /**
     * Logins with an observer.
     *
     * @param activity    The context activity
     * @param type        The type of login.
     * @param userWatcher watch the login result
     */
    void login(final Activity activity, int type, Callback<UserModel> userWatcher) {
        resultDelivered = false;
        activityRef = new WeakReference<>(activity);
        loginType = type;
        titleResId = ResUtil.getStringId("m4399_ope_account_login");
        this.userCallback = userWatcher;
        this.switchCallback = null;

        // The loading dialog stays up until a branch dismisses it; quick login and account login
        // return early because their own callbacks dismiss it later.
        final Dialog dialog = LoadingDialog.show(activity, ResUtil.getStringId("m4399_ope_loading"));

        final LoginRequest request = new LoginRequest();
        request.check(true, new Callback<LoginResponse>() {
            @Override
            public void onResult(LoginResult<LoginResponse> result) {
                if (!result.isSuccess()) {
                    deliverResult(new LoginResult<UserModel>(result));
                    dismissSafely(activity, dialog);
                    return;
                }

                final LoginResponse response = result.getData();
                // Without a valid token: if the game center is required, the OAuth relay starts
                // when it is installed, otherwise Collector shows its login entry; if the game
                // center is only enabled and installed, the relay starts; otherwise isQuickLogin
                // picks quick login or account login.
                if (!response.hasValidToken()) {
                    if (SdkContext.getInstance().getGameConfig().gameBox.required) {
                        if (AppEnvironment.isGameCenterInstalled()) {
                            // Start the game center to do OAuth.
                            startOauthRelay(activity, "com.m4399.gamecenter.action.OAUTH");
                        } else {
                            new Collector().show(activity,
                                    Collector.getConfig().loginEntry,
                                    false,
                                    ResUtil.getStringId("m4399_ope_game_box_from_login"));
                        }
                        dismissSafely(activity, dialog);
                        return;
                    }

                    if (AppEnvironment.isGameCenterInstalled() &&
                            SdkContext.getInstance().getGameConfig().gameBox.enabled) {
                        // Start the game center to do OAuth.
                        startOauthRelay(activity, "com.m4399.gamecenter.action.OAUTH");
                    } else if (isQuickLogin()) {
                        startQuickLogin(activity, dialog, request, response);
                        return;
                    } else {
                        loginWithAccount(activity, dialog, response.username, response.password, request);
                        return;
                    }
                } else {
                    // A valid token goes straight to onAuthResult tagged with code 20; a valid
                    // user continues in onLoginSucceeded, otherwise code 20 passes through
                    // deliverResult unchanged.
                    onAuthResult(new LoginResult<LoginResponse>(
                            20, result.isSuccess(), result.getMessage(), result.getData()));
                }

                dismissSafely(activity, dialog);
            }
        });
    }

    /*
     * Switches the account, through the game center when it is used for login.
     */
    void loginWithSwitch(final Activity activity,
            int type,
            Callback<UserModel> userWatcher,
            Callback<Void> switchWatcher) {
        resultDelivered = false;
        activityRef = new WeakReference<>(activity);
        loginType = type;
        titleResId = ResUtil.getStringId("m4399_ope_account_switch");
        this.userCallback = userWatcher;
        this.switchCallback = switchWatcher;

        // Makes the same game center choice as login, but with SWITCH_USER and Collector's switch
        // entry; these branches show no loading dialog.
        if (SdkContext.getInstance().getGameConfig().gameBox.required) {
            if (AppEnvironment.isGameCenterInstalled()) {
                startOauthRelay(activity, "com.m4399.gamecenter.action.SWITCH_USER");
            } else {
                new Collector().show(activity,
                        Collector.getConfig().switchEntry,
                        false,
                        ResUtil.getStringId("m4399_ope_game_box_from_switch"));
            }
            return;
        }

        if (AppEnvironment.isGameCenterInstalled() && SdkContext.getInstance().getGameConfig().gameBox.enabled) {
            startOauthRelay(activity, "com.m4399.gamecenter.action.SWITCH_USER");
        } else {
            final Dialog dialog = LoadingDialog.show(activity, ResUtil.getStringId("m4399_ope_loading"));

            final LoginRequest request = new LoginRequest();
            request.check(false, new Callback<LoginResponse>() {
                @Override
                public void onResult(LoginResult<LoginResponse> result) {
                    if (!result.isSuccess()) {
                        deliverResult(new LoginResult<UserModel>(result));
                        dismissSafely(activity, dialog);
                        return;
                    }

                    LoginResponse response = result.getData();
                    // Unlike login, there is no token branch: a successful check always leads to
                    // quick login or account login.
                    if (isQuickLogin()) {
                        startQuickLogin(activity, dialog, request, response);
                    } else {
                        loginWithAccount(activity, dialog, response.username, response.password, request);
                    }
                }
            });
        }
    }

    void loginWithUser(final Activity activity,
            UserModel user,
            int type,
            final Callback<UserModel> userCallback) {
        resultDelivered = false;
        activityRef = new WeakReference<>(activity);

        // An invalid user is answered at once with INVALID through the given callback, before
        // userCallback, loginType and switchCallback are set, so those keep the values of the
        // previous flow.
        if (!user.isValid()) {
            userCallback.onResult(new LoginResult<UserModel>(LoginResult.INVALID, user));
            return;
        }

        loginType = type;
        this.userCallback = userCallback;
        this.switchCallback = null;

        final LoginRequest request = new LoginRequest();
        request.refresh(user, new Callback<LoginResponse>() {
            @Override
            public void onResult(LoginResult<LoginResponse> result) {
                final LoginResponse response = result.getData();
                // If there is no response or the refreshed user is invalid, the current user is
                // saved with flag true and the result is delivered with an empty user.
                if (response == null || !response.user.isValid()) {
                    LoginStateStore.save(SdkContext.getInstance().getUser(), true);
                    deliverResult(new LoginResult<UserModel>(result, new UserModel()));
                    return;
                }

                // The refreshed user must pass the agreement check: acceptance continues with
                // onLoginSucceeded, code 5 exits the process, and any other refusal clears the
                // session state, saves the user with flag true and starts a relogin without
                // calling userCallback.
                AgreementChecker.checkAgreement(activity, new Callback<Void>() {
                    @Override
                    public void onResult(LoginResult<Void> result) {
                        if (result.isSuccess()) {
                            onLoginSucceeded(response);
                        } else {
                            if (result.getCode() == 5) {
                                AppUtils.exitProcess(SdkContext.getInstance().getActivity());
                            } else {
                                SessionStore.notifyState(false, new SessionState());
                                LoginStateStore.save(response.user, true);
                                SessionReporter.relogin(SdkContext.getInstance().getActivity());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the device parameters plus the current user's state and the key sdk_login_window, and
     * parses the reply as AgreementInfo for the given callback.
     */
    void requestAgreement(Callback<AgreementInfo> callback) {
        HashMap params = SdkContext.getInstance().getDeviceParams();
        params.put("state", SdkContext.getInstance().getUser().state);
        params.put("key", "sdk_login_window");

        HttpRequest request = HttpRequest.create();
        request.url("https://m.operator.example/openapiv2/label-index.html");
        request.params(params);
        request.send(AgreementInfo.class, callback);
    }

    final void openWebPage(Activity activity, String url) {
        OperateRouter.Builder builder = OperateRouter.builder();
        builder.setFragment(LoginWebFragment.class);
        builder.setTitle(titleResId);
        builder.setUrl(url);
        builder.start(activity, OperateActivity.class);
    }

    /**
     * A valid user goes to onLoginSucceeded and nothing is delivered yet; a missing response, or
     * an invalid user after the stored user is saved with flag false, is delivered with a new
     * empty UserModel.
     */
    void onAuthResult(LoginResult<LoginResponse> result) {
        final LoginResponse response = result.getData();
        final LoginResult<UserModel> res;
        if (response == null) {
            res = new LoginResult<UserModel>(result, new UserModel());
        } else if (response.user.isValid()) {
            onLoginSucceeded(response);
            return;
        } else {
            LoginStateStore.save(SdkContext.getInstance().getUser(), false);
            res = new LoginResult<UserModel>(result, new UserModel());
        }
        deliverResult(res);
    }

    void onBindPhoneFinished() {
        // If the result has already gone to the caller, only the service connection is made and no
        // dialogs appear.
        if (resultDelivered) {
            SdkContext.getInstance().getServiceHolder().connect();
            return;
        }

        // Show bind-phone after login.
        LoginBindPhone.show(activityRef.get(), new Callback<Void>() {
            @Override
            public void onResult(LoginResult<Void> bindPhoneResult) {
                // The flow stops here, with the pending result undelivered, unless bind-phone
                // reports success with code 0.
                if (!bindPhoneResult.isSuccess() ||
                        bindPhoneResult.getCode() != 0) {
                    return;
                }

                // showDialog runs the agreement check again; a refusal also stops the flow before
                // delivery.
                showDialog(new Callback<Void>() {
                    @Override
                    public void onResult(LoginResult<Void> showDialogResult) {
                        if (!showDialogResult.isSuccess()) {
                            return;
                        }

                        UserModel user = SdkContext.getInstance().getUser();
                        SessionStore.notifyState(user.isValid(), user.toUser());

                        // For types 21 to 25 the user's login state is saved with flag false and
                        // the game's LoginListener, if set, is told, with true as the first
                        // argument only for type 22.
                        if (loginType == 24
                                || loginType == 22
                                || loginType == 21
                                || loginType == 23
                                || loginType == 25) {
                            LoginStateStore.save(user, false);
                            SdkConfig2.LoginListener listener = SdkConfig2.getInstance().getLoginListener();
                            if (listener != null) {
                                listener.onUserChanged(loginType == 22, user.toUser());
                            }
                        }

                        // The service holder connects before delivery, and the greeting and login
                        // events follow after it.
                        SdkContext.getInstance().getServiceHolder().connect();
                        // Callback after all operations done.
                        deliverResult(loginResult);

                        showGreeting(user);
                        LoginEvents.getInstance().dispatch();
                    }
                });
            }
        });
    }

    /**
     * Same branches as loginWithSwitch, but switchCallback is left as it was.
     */
    void relogin(final Activity activity, int type, final Callback<UserModel> userWatcher) {
        resultDelivered = false;
        activityRef = new WeakReference<>(activity);
        loginType = type;
        titleResId = ResUtil.getStringId("m4399_ope_account_switch");
        // Only userCallback is replaced, so a switchCallback left by an earlier loginWithSwitch
        // may still get success from onLoginSucceeded in this flow.
        this.userCallback = userWatcher;

        if (SdkContext.getInstance().getGameConfig().gameBox.required) {
            if (AppEnvironment.isGameCenterInstalled()) {
                startOauthRelay(activity, "com.m4399.gamecenter.action.SWITCH_USER");
            } else {
                new Collector().show(activity,
                        Collector.getConfig().switchEntry,
                        false,
                        ResUtil.getStringId("m4399_ope_game_box_from_switch"));
            }
            return;
        }

        if (AppEnvironment.isGameCenterInstalled() && SdkContext.getInstance().getGameConfig().gameBox.enabled) {
            startOauthRelay(activity, "com.m4399.gamecenter.action.SWITCH_USER");
        } else {
            final Dialog dialog = LoadingDialog.show(activity, ResUtil.getStringId("m4399_ope_loading"));

            final LoginRequest request = new LoginRequest();
            request.check(false, new Callback<LoginResponse>() {
                @Override
                public void onResult(LoginResult<LoginResponse> result) {
                    if (!result.isSuccess()) {
                        deliverResult(new LoginResult<UserModel>(result));
                        dismissSafely(activity, dialog);
                        return;
                    }

                    LoginResponse response = result.getData();
                    if (isQuickLogin()) {
                        startQuickLogin(activity, dialog, request, response);
                    } else {
                        loginWithAccount(activity, dialog, response.username, response.password, request);
                    }
                }
            });
        }
    }

    boolean isQuickLogin() {
        // The stored login type is read first: phone or quick always means quick login, and any
        // other type, including the 4399 default, falls back to the flag that disableQuickLogin
        // clears, which defaults to true.
        String type = Prefs.getString("key_login_type", "4399");
        if ("phone".equals(type) || "quick".equals(type)) {
            return true;
        }
        return Prefs.getBoolean("Login.KEY_USE_QUICK_LOGIN", true);
    }
}
