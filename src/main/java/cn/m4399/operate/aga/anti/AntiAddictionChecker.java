/*
 * Runs the anti-addiction heartbeat check: each request posts the user, game, play duration and an
 * optional session token to the heartbeat endpoint, checks an optional signature, parses the
 * reply, hands it to the stored callback and then lets handleResponse act on the status code. The
 * entry points start, startCheck and startInternal all go through requestHeartbeat, which stores
 * the user, token flag and callback so that offline retries and the dialog's retry button can
 * repeat the same request. Showing prompts is left to AntiDelegate, and an announcement that
 * arrives while another prompt is up is held until onDataReady. Failures go through
 * reportLocalResult, which first asks AntiSwitch whether the check is disabled, and repeated
 * failures can raise a configurable blocking dialog. An activity lifecycle listener runs the check
 * again when the main activity returns to the foreground.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;

import cn.m4399.operate.ActivityLifecycleAdapter;
import cn.m4399.operate.Announcement;
import cn.m4399.operate.AntiSwitch;
import cn.m4399.operate.AppUtils;
import cn.m4399.operate.Callback;
import cn.m4399.operate.Digest;
import cn.m4399.operate.ErrorReporter;
import cn.m4399.operate.GameInfo;
import cn.m4399.operate.HeartbeatResult;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.SdkConfig2;
import cn.m4399.operate.ServerCheckGuard;
import cn.m4399.operate.SystemInfo;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.common.dialog.MessageDialog;
import cn.m4399.operate.common.dialog.BaseDialog.DialogBuilder;
import cn.m4399.operate.provider.GameConfig;
import cn.m4399.operate.provider.SdkContext;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.network.HttpRequest;
import cn.m4399.operate.support.network.HttpResult;

import java.util.Map;

import org.json.JSONObject;

public class AntiAddictionChecker {
    /**
     * Announcement held back because another prompt set dataReceived; onDataReady shows it and
     * clears it, and reset drops it.
     */
    private Announcement pendingData;
    private final AntiDelegate delegate;
    /**
     * True from the moment the failure dialog is shown until dismissDialog; while set, the
     * foreground re-check in registerLifecycle is skipped.
     */
    boolean dialogShowing;
    /**
     * Action key used by showDialog's error report; checkRetry sets it to null so that running out
     * of offline retries sends no report.
     */
    private String errorCode;
    private String errorDetail;
    /**
     * Makes the extra popup of a 202 reply show at most once until reset clears the flag.
     */
    private boolean extraShown;
    /**
     * Starts from the configured interval; a different positive value from the server replaces it
     * and restarts the delegate's timer.
     */
    int interval;
    private ActivityLifecycleAdapter lifecycleCallbacks;
    /**
     * Session token issued by the server; empty means none, and it is cleared on a 402 reply, on a
     * uid change and by reset.
     */
    private String token = "";
    /**
     * -1 means no user yet; its text form is the preferences key for stored durations (see
     * getUidText).
     */
    private long userId = -1;
    /**
     * Class name of the most recently paused activity, compared in onActivityStarted.
     */
    private String lastActivity = "";
    /**
     * Set when a popup, hint, toast or page is shown; while true, announcements are deferred and
     * the foreground re-check is skipped.
     */
    boolean dataReceived = false;
    /**
     * Count of consecutive offline retries; checkRetry sets it back to 0 once a reply arrives
     * while online.
     */
    private int retryTimes = 0;

    /**
     * Consecutive failures, counted up to the popup threshold; dismissDialog sets it to 0 on any
     * success code.
     */
    private int popupCount;
    private Callback<HeartbeatResult> callback;
    private DelayedDismissDialog dialog;
    private boolean useToken;
    private UserModel user;

    AntiAddictionChecker(AntiDelegate delegate) {
        this.interval = getProvider().getGameConfig().antiConfig.interval;
        this.delegate = delegate;
    }

    /**
     * Reports a stored duration using the current token and the user kept by the last
     * requestHeartbeat, so it must not run before one. Any reply, success or failure, clears the
     * stored count.
     */
    private void sendHeartbeat(int duration) {
        GameInfo gameInfo = SdkConfig2.getInstance().getGameInfo();
        if (gameInfo == null) {
            return;
        }
        HttpRequest builder = HttpRequest.create();
        builder.url("https://apps.heartbeat.example/online/heartbeat");
        builder.param("token", this.token);
        builder.param("gid", gameInfo.getGameId());
        builder.param("uid", this.user.uid);
        builder.param("duration", duration + "");
        builder.param("version", "2");
        builder.param("sdk_version", SdkContext.getSdkVersion());
        builder.param("ptid", getProvider().getGameConfig().antiConfig.ptid);
        builder.param("access_token", this.user.accessToken);
        builder.send(HeartbeatResult.class, new Callback<HeartbeatResult>() {
            @Override
            public void onResult(LoginResult<HeartbeatResult> response) {
                AntiPreferences.putCount(AntiAddictionChecker.this.getUidText(), 0);
            }
        });
    }

    /**
     * Registers at most one listener. The listener removes itself when an activity of the same
     * class as the provider's activity is destroyed, so a later request registers a fresh one.
     */
    private void registerLifecycle(final Callback<HeartbeatResult> listener) {
        if (this.lifecycleCallbacks != null) {
            return;
        }
        this.lifecycleCallbacks = new ActivityLifecycleAdapter() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                super.onActivityDestroyed(activity);
                String className = activity.getClass().getName();
                if (className.equals(AntiAddictionChecker.this.getProvider().getActivity().getClass().getName())) {
                    activity.getApplication().unregisterActivityLifecycleCallbacks(AntiAddictionChecker.this.lifecycleCallbacks);
                    AntiAddictionChecker.this.lifecycleCallbacks = null;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                super.onActivityPaused(activity);
                String className = activity.getClass().getName();
                // Together with the check in onActivityStarted, this limits the re-check to the
                // main activity starting again right after it was itself paused.
                AntiAddictionChecker.this.lastActivity = className;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                super.onActivityStarted(activity);
                String className = activity.getClass().getName();
                // Re-check when the game's main activity comes back to the foreground
                if (className.equals(AntiAddictionChecker.this.getProvider().getActivity().getClass().getName()) && className.equals(AntiAddictionChecker.this.lastActivity) && AntiAddictionChecker.this.getProvider().getUser().isValid() && !AntiAddictionChecker.this.dataReceived && !AntiAddictionChecker.this.dialogShowing) {
                    // Runs again with the token and force set only when AntiSwitch says the check
                    // is not disabled, reusing the callback captured at first registration.
                    AntiSwitch.queryDisabled(new Callback<Boolean>() {
                        @Override
                        public void onResult(LoginResult<Boolean> check) {
                            if (!check.getData()) {
                                AntiAddictionChecker.this.startInternal(AntiAddictionChecker.this.getProvider().getUser(), true, true, listener);
                            }
                        }
                    });
                }
            }
        };
        getProvider().getActivity().getApplication().registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
    }

    /**
     * Works in a fixed order: store the token, update the interval, then act on the status code.
     * The stored duration is cleared at the end.
     */
    private void handleResponse(LoginResult<HeartbeatResult> response) {
        HeartbeatResult result = response.getData();
        if (result != null && !TextUtils.isEmpty(result.token)) {
            int count = AntiPreferences.getCount(getUidText());
            boolean hadToken = !TextUtils.isEmpty(this.token);
            this.token = result.token;
            // A duration saved while no token was held is sent once the first token arrives; for
            // example, a stored 300 is reported as sendHeartbeat(300).
            if (!hadToken && count > 0) {
                sendHeartbeat(count);
            }
        }
        if (result != null && result.interval > 0 && result.interval != this.interval) {
            this.interval = result.interval;
            Logger.debug("interval update =%s", this.interval);
            this.delegate.restartTimer();
        }

        int code = response.getCode();
        // Code 100 ends the check and suspends the module; 401 shows a quit-only dialog and stops
        // the module; 402 clears the token so the next request gets a new one; 200–203 are handled
        // in the switch; any other code does nothing here.
        if (code != 100) {
            if (code == 401) {
                Activity activity = getProvider().getActivity();
                DialogBuilder builder = new DialogBuilder();
                builder.setTitle(ResUtil.getStringId("m4399_ope_warning"));
                builder.setNegativeButton(ResUtil.getStringId("m4399_ope_quit_game"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.exitProcess(AntiAddictionChecker.this.getProvider().getActivity());
                    }
                });
                MessageDialog dialog = new MessageDialog(activity, builder, ResUtil.getStringId("m4399_ope_anti_params_error"));
                dialog.show();
                getProvider().getAntiAddiction().stop();
            } else if (code != 402) {
                switch (code) {
                    case 200:
                        notifyDelegateDone();
                        break;
                    case 201:
                        if (result == null) {
                            notifyDelegateDone();
                            // Unlike the break statements, this return also skips clearing the
                            // stored count at the end of the method.
                            return;
                        } else {
                            dispatchData(result);
                            break;
                        }
                    case 202:
                        if (result == null) {
                            notifyDelegateDone();
                            break;
                        } else if (result.popup != null && result.popup.blocking) {
                            this.delegate.dismissAll();
                            this.delegate.show(result.popup, result.params);
                            this.dataReceived = true;
                            notifyDelegateDone();
                            break;
                        } else {
                            // The extraShown flag is set even when the reply has no extra content,
                            // so later 202 replies never show it.
                            if (!this.extraShown) {
                                if (result.extraPopup != null && result.extra != null) {
                                    this.delegate.showWithExtra(result.extraPopup, result.params, result.extra, result.tip);
                                }
                                this.extraShown = true;
                            }
                            dispatchData(result);
                            break;
                        }
                    case 203:
                        if (result == null) {
                            notifyDelegateDone();
                            return;
                        } else {
                            dispatchData(result);
                            // Items are dispatched first, and then the delegate is told that play
                            // is restricted.
                            this.delegate.onRestricted();
                            break;
                        }
                }
            } else {
                this.token = "";
            }
        } else {
            notifyDelegateDone();
            getProvider().getAntiAddiction().suspend();
        }

        // Runs after every branch except the two early returns for a 201 or 203 reply with no
        // result.
        AntiPreferences.putCount(getUidText(), 0);
    }

    /**
     * login marks the sign-in request; force makes failures always show the dialog and report as a
     * login error. The request fields are kept for retries.
     */
    private void requestHeartbeat(final UserModel model, boolean useToken, final boolean login, final boolean force, Callback<HeartbeatResult> callback) {
        final GameInfo gameInfo = SdkConfig2.getInstance().getGameInfo();
        if (gameInfo == null) {
            // With no game info no request is sent, and the failure goes straight to the local
            // result path.
            this.errorCode = "fcm.error.config";
            reportLocalResult(force, login, ResUtil.getStringId("m4399_ope_request_error"));
        } else {
            // Registers the listener with the caller's callback before any network work, so
            // foreground re-checks report to the same callback.
            registerLifecycle(callback);
            this.delegate.onRequestStart(login);
            this.user = model;
            this.useToken = useToken;
            this.callback = callback;
            HttpRequest builder = HttpRequest.create();
            builder.url("https://apps.heartbeat.example/online/heartbeat");
            // Sent only when useToken is true; the sign-in request from start sends an empty token
            // so that the server issues a new one.
            builder.param("token", useToken ? this.token : "");
            builder.param("gid", gameInfo.getGameId());
            builder.param("uid", model.uid);
            builder.param("duration", this.delegate.getDuration() + "");
            builder.param("version", "2");
            builder.param("sdk_version", SdkContext.getSdkVersion());
            builder.param("ptid", getProvider().getGameConfig().antiConfig.ptid);
            builder.param("rich_text_tip", "1");
            builder.param("device_model", SdkContext.getInstance().getDeviceModel());
            builder.param("access_token", model.accessToken);
            builder.send(new Callback<HttpResult>() {
                @Override
                public void onResult(final LoginResult<HttpResult> response) {
                    // A true result means a retry was scheduled or retries ran out, so this
                    // response is ignored.
                    if (!AntiAddictionChecker.this.checkRetry(login)) {
                        HttpResult result = response.getData();
                        if (result != null) {
                            JSONObject content = result.getJson();
                            if (content != null) {
                                String sign = content.optString("sign");
                                if (TextUtils.isEmpty(sign)) {
                                    AntiAddictionChecker.this.handleUnsignedResponse(content, force, login, response);
                                    return;
                                } else {
                                    AntiAddictionChecker.this.verifySign(result, content, force, login, sign, response);
                                    return;
                                }
                            }
                        }
                        // Reached only when the reply has no body or no JSON.
                        AntiAddictionChecker.this.errorCode = "fcm.error.retry.times";
                        AntiAddictionChecker.this.reportLocalResult(force, login, ResUtil.getStringId("m4399_ope_anti_result_failure"));
                    }
                }
            });
        }
    }

    /**
     * Checks the sign in the raw body. It removes carriage returns, newlines and tabs, cuts the
     * sign field out, appends the configured secret, hashes the result and compares it with sign.
     */
    private void verifySign(HttpResult result, JSONObject content, boolean force, boolean login, String sign, LoginResult<HttpResult> response) {
        String respContent = result.getBody().replace("\r", "").replaceAll("\n", "").replaceAll("\t", "");
        // The sign field is cut out of the raw body before the rest is hashed together with the secret
        String signPart = respContent.startsWith("{\"sign") ? respContent.substring(1, respContent.indexOf(",") + 1) : respContent.substring(respContent.indexOf(",\"sign"), respContent.indexOf(sign + "\"") + (sign + "\"").length());
        if (sign.equals(Digest.hash(respContent.replace(signPart, "") + getProvider().getGameConfig().antiConfig.secret))) {
            parseResult(response.isSuccess(), login, content);
        } else {
            this.errorCode = "fcm.error.sign";
            this.errorDetail = "sign is:" + sign + ";signJson is:" + respContent.replace(signPart, "");
            reportLocalResult(force, login, ResUtil.getStringId("m4399_ope_anti_result_failure"));
        }
    }

    /**
     * Takes the first branch when the reply has no prompt items, no announcement, or a token is
     * held; that branch shows every item present. Otherwise only the first of popup, hint, toast,
     * page or float prompt is shown and the announcement is deferred.
     */
    private void dispatchData(HeartbeatResult data) {
        if (data.popup == null && data.hint == null && data.toast == null && data.floatPrompt == null && data.page == null
                || data.announcement == null || !this.token.isEmpty()) {
            if (data.popup != null) {
                this.dataReceived = true;
                this.delegate.show(data.popup, data.params);
            }

            if (data.hint != null) {
                this.dataReceived = true;
                this.delegate.show(data.hint, data.params);
            }

            if (data.toast != null) {
                this.dataReceived = true;
                this.delegate.show(data.toast, data.params);
            }

            if (data.page != null) {
                this.dataReceived = true;
                this.delegate.show(data.page, data.params);
            }

            // A banner is shown but does not set dataReceived, so it never defers an announcement.
            if (data.banner != null) {
                this.delegate.show(data.banner, data.params);
            }

            // A pending float prompt keeps the check open; otherwise the delegate is told the
            // check is done.
            if (data.floatPrompt == null) {
                notifyDelegateDone();
            } else {
                this.delegate.show(data.floatPrompt, data.params);
            }

            // If any prompt set dataReceived, the announcement waits for onDataReady; otherwise it
            // is shown now.
            if (this.dataReceived) {
                this.pendingData = data.announcement;
            } else if (data.announcement != null) {
                this.delegate.show(data.announcement, data.params);
            }
            return;
        }

        // This branch is reached only with a non-empty announcement, an empty token and at least
        // one prompt item, so the final else always has a float prompt.
        this.pendingData = data.announcement;
        if (data.popup != null) {
            this.dataReceived = true;
            this.delegate.show(data.popup, data.params);
        } else if (data.hint != null) {
            this.dataReceived = true;
            this.delegate.show(data.hint, data.params);
        } else if (data.toast != null) {
            this.dataReceived = true;
            this.delegate.show(data.toast, data.params);
        } else if (data.page != null) {
            this.dataReceived = true;
            this.delegate.show(data.page, data.params);
        } else {
            this.delegate.show(data.floatPrompt, data.params);
        }
        if (data.floatPrompt == null) {
            notifyDelegateDone();
        }
    }

    /**
     * An unsigned reply is accepted only when the configuration does not require a sign.
     */
    private void handleUnsignedResponse(JSONObject content, boolean force, boolean login, LoginResult<HttpResult> response) {
        if (getProvider().getGameConfig().antiConfig.signRequired) {
            this.errorCode = "fcm.error.sign";
            this.errorDetail = "sign is empty";
            reportLocalResult(force, login, ResUtil.getStringId("m4399_ope_anti_result_failure"));
            return;
        }
        parseResult(response.isSuccess(), login, content);
    }

    /**
     * Counts failures and shows the configured dialog when force is set or the count reaches the
     * threshold. With threshold 3, the third failure shows it, and because the count stays at 3,
     * every later failure shows it again. A disabled config makes the account flow exit instead.
     */
    private void maybeShowPopup(boolean force, boolean login) {
        String leftText = null;
        String leftAction = null;
        String rightText = null;
        String rightAction = null;

        GameConfig.PopupConfig config = getProvider().getGameConfig().popupConfig;
        if (!config.enabled) {
            cn.m4399.operate.account.AccountFlow.exit();
            return;
        }
        if (this.popupCount < getProvider().getGameConfig().popupConfig.threshold) {
            this.popupCount++;
        }
        if (force || this.popupCount == config.threshold) {
            // A null button array still shows the dialog with no button text or action, while an
            // empty array shows nothing.
            if (config.buttons != null) {
                // Only the first two buttons are used; the first goes on the positive side and the
                // second on the negative side.
                if (config.buttons.length > 1) {
                    GameConfig.PopupConfig.Button btn1 = config.buttons[0];
                    GameConfig.PopupConfig.Button btn2 = config.buttons[1];
                    if (btn1 != null) {
                        leftText = btn1.text;
                        leftAction = btn1.action;
                    }
                    if (btn2 != null) {
                        rightText = btn2.text;
                        rightAction = btn2.action;
                    }
                } else if (config.buttons.length > 0) {
                    GameConfig.PopupConfig.Button btn = config.buttons[0];
                    if (btn != null) {
                        leftText = btn.text;
                        leftAction = btn.action;
                    }
                } else {
                    return;
                }
            }

            showDialog(force, login, leftText, rightText, leftAction, rightAction);
        }
    }

    /**
     * If AntiSwitch reports the check disabled, the caller gets a success with an empty result.
     * Otherwise the caller gets code 3 carrying the message resource id, and dismissDialog then
     * treats 3 as a failure and may show the popup.
     */
    private void reportLocalResult(final boolean force, final boolean login, final int code) {
        Callback<Boolean> checkCallback = new Callback<Boolean>() {
            @Override
            public void onResult(LoginResult<Boolean> check) {
                if (check.getData()) {
                    HeartbeatResult successData = new HeartbeatResult();
                    LoginResult<HeartbeatResult> successResult = new LoginResult<>(200, true, "success", successData);
                    if (AntiAddictionChecker.this.callback != null) {
                        AntiAddictionChecker.this.callback.onResult(successResult);
                    }
                    return;
                }
                LoginResult failResult = new LoginResult<>(3, false, code);
                if (AntiAddictionChecker.this.callback != null) {
                    AntiAddictionChecker.this.callback.onResult(failResult);
                }
                AntiAddictionChecker.this.dismissDialog(force, login, failResult.getCode());
            }
        };

        AntiSwitch.queryDisabled(checkCallback);
    }

    /**
     * Maps a configured button action to behaviour; any other action string does nothing and
     * leaves the dialog open.
     */
    private void handleDialogAction(final boolean login, final boolean force, String action, DialogInterface dialog) {
        switch (action) {
            case "kill_process":
                getProvider().getAntiAddiction().stop();
                AppUtils.exitProcess(getProvider().getActivity());
                return;
            case "exit_popup":
                dialog.dismiss();
                return;
            case "retry":
                // The request is repeated with the stored user, flags and callback only after the
                // server check succeeds.
                ServerCheckGuard.checkServer(new Callback<Void>() {
                    @Override
                    public void onResult(LoginResult<Void> response) {
                        if (response.isSuccess()) {
                            AntiAddictionChecker.this.requestHeartbeat(AntiAddictionChecker.this.user, AntiAddictionChecker.this.useToken, login, force, AntiAddictionChecker.this.callback);
                        }
                    }
                });
                return;
        }
    }

    private void showDialog(final boolean force, final boolean login, String firstText, String secondText, final String firstAction, final String secondAction) {
        GameConfig.PopupConfig config = getProvider().getGameConfig().popupConfig;
        // Called before each dialog is shown, so the retry button's server check starts afresh.
        ServerCheckGuard.resetCheckPassed();
        Activity activity = getProvider().getActivity();
        DialogBuilder builder = new DialogBuilder();
        builder.setTitle(config.title);
        builder.setPositiveButton(firstText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AntiAddictionChecker.this.handleDialogAction(login, force, firstAction, dialog);
            }
        });
        builder.setNegativeButton(secondText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AntiAddictionChecker.this.handleDialogAction(login, force, secondAction, dialog);
            }
        });
        this.dialog = new DelayedDismissDialog(activity, builder, config.message);
        this.dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AntiAddictionChecker.this.dialogShowing = true;
            }
        });
        this.dialog.show();
        ErrorReporter reporter = new ErrorReporter();
        // A report is sent only when errorCode is set; forced requests report under the login
        // action instead of the stored code.
        if (this.errorCode != null) {
            reporter.withAction(force ? "fcm.error.login" : this.errorCode);
            if (this.errorCode.equals("fcm.error.sign")) {
                reporter.putDetail("signDescription", this.errorDetail);
            }
            reporter.report();
        }
    }

    /**
     * A missing code defaults to 3 and a missing message to "success". The HTTP success flag is
     * passed through into the response.
     */
    private void parseResult(boolean success, boolean login, JSONObject content) {
        final HeartbeatResult data = new HeartbeatResult();
        JSONObject result = content.optJSONObject("result");
        final String message = content.optString("message", "success");
        final int code = content.optInt("code", 3);
        // With no result object, only the callback is notified, chosen by whether the check is
        // disabled; handleResponse and dismissDialog do not run.
        if (result == null) {
            AntiSwitch.queryDisabled(new Callback<Boolean>() {
                @Override
                public void onResult(LoginResult<Boolean> check) {
                    LoginResult<HeartbeatResult> finalResult;
                    if (check.getData()) {
                        finalResult = new LoginResult<>(200, true, message, data);
                    } else {
                        finalResult = new LoginResult<>(code, false, message);
                    }
                    if (AntiAddictionChecker.this.callback != null) {
                        AntiAddictionChecker.this.callback.onResult(finalResult);
                    }
                }
            });
            return;
        }

        data.parse(result);
        // The callback sees the response before handleResponse acts on it.
        LoginResult<HeartbeatResult> response = new LoginResult<>(new LoginResult(code, success, message), data);
        if (this.callback != null) {
            this.callback.onResult(response);
        }
        handleResponse(response);
        // force is false here, so a bad code reaching this point goes through the normal threshold
        // count.
        dismissDialog(false, login, code);
    }

    /**
     * While offline, and when retries are configured and the check is not disabled, this always
     * returns true. With maxRetries 2 and retryDelay 5, the first two replies each schedule a new
     * request after 5000 ms and the third reports failure with force set. Scheduled retries pass
     * force as false.
     */
    private boolean checkRetry(final boolean login) {
        if (SystemInfo.isOffline() && getProvider().getGameConfig().antiConfig.maxRetries > 0 && !AntiSwitch.isDisabled()) {
            this.retryTimes++;
            if (this.retryTimes > getProvider().getGameConfig().antiConfig.maxRetries) {
                this.errorCode = null;
                reportLocalResult(true, login, ResUtil.getStringId("m4399_ope_request_error"));
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AntiAddictionChecker.this.requestHeartbeat(AntiAddictionChecker.this.user, AntiAddictionChecker.this.useToken, login, false, AntiAddictionChecker.this.callback);
                    }
                }, getProvider().getGameConfig().antiConfig.retryDelay * 1000L);
            }
            return true;
        } else if (this.retryTimes == 0) {
            return false;
        } else {
            // Back online after retries: start counting again for the next offline spell.
            this.retryTimes = 0;
            return false;
        }
    }

    /**
     * The dialog's real dismissal is delayed by 800 ms, but dialogShowing is cleared at once.
     * Codes 100 and 200–203 reset the failure count; any other code counts toward the popup.
     */
    private void dismissDialog(boolean force, boolean login, int code) {
        DelayedDismissDialog dialog = this.dialog;
        if (dialog != null) {
            dialog.dismiss();
            this.dialogShowing = false;
        }
        if (code != 100 && code != 200 && code != 201 && code != 202 && code != 203) {
            maybeShowPopup(force, login);
        } else {
            this.popupCount = 0;
        }
    }

    private void notifyDelegateDone() {
        this.delegate.onCheckDone();
    }

    private SdkContext getProvider() {
        return SdkContext.getInstance();
    }

    /**
     * Periodic check for the current user: it sends the held token and has no callback.
     */
    void startCheck() {
        requestHeartbeat(getProvider().getUser(), true, false, false, null);
    }

    /**
     * Sign-in check: it sends no token and forces the dialog on failure.
     */
    void start(UserModel model, Callback<HeartbeatResult> callback) {
        requestHeartbeat(model, false, true, true, callback);
    }

    void startInternal(UserModel model, boolean useToken, boolean force, Callback<HeartbeatResult> callback) {
        requestHeartbeat(model, useToken, false, force, callback);
    }

    /**
     * Called once prompts are handled: it allows new prompts to mark data as received and shows
     * any deferred announcement with the given params.
     */
    void onDataReady(Map<String, Object> map) {
        this.dataReceived = false;
        if (this.pendingData != null) {
            this.delegate.show(this.pendingData, map);
        }
        this.pendingData = null;
    }

    /**
     * Setting userId back to -1 makes the next checkUidChanged report a change for any non-empty
     * uid.
     */
    void reset() {
        this.token = "";
        this.userId = -1;
        this.dataReceived = false;
        this.pendingData = null;
        this.extraShown = false;
    }

    String getUidText() {
        return String.valueOf(this.userId);
    }

    /**
     * Returns true only when a non-empty uid differs from the stored one; in that case it stores
     * the new uid and drops the token so a new one is requested.
     */
    boolean checkUidChanged() {
        String uidString = getProvider().getUser().uid;
        Logger.debug("olduid=%s,newUID=%s", this.userId, uidString);
        if (TextUtils.isEmpty(uidString)) {
            return false;
        }
        long uid = Long.parseLong(uidString);
        if (this.userId != uid) {
            this.userId = uid;
            this.token = "";
            return true;
        }
        return false;
    }

    // Dialog whose dismissal is delayed by 800 ms
    private static class DelayedDismissDialog extends MessageDialog {
        public DelayedDismissDialog(Activity activity, DialogBuilder builder, CharSequence message) {
            super(activity, builder, message);
        }

        @Override
        public void dismiss() {
            // The Handler is bound to the calling thread's looper, and each dismiss call posts its
            // own delayed dismissal.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DelayedDismissDialog.super.dismiss();
                }
            }, 800L);
        }
    }
}
