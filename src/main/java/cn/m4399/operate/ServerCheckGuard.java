/*
 * Gates a server check and throttles how often callers may proceed, using static state shared by
 * every caller. The first checkServer call asks the check endpoint once; after a success, later
 * calls skip the request and go straight to the throttle in dispatchCheckResult. Each pass through
 * the throttle opens a window that grows by 5 seconds for every window already finished, up to
 * three.
 */
package cn.m4399.operate;

import android.os.CountDownTimer;

import cn.m4399.operate.support.network.HttpRequest;
import cn.m4399.operate.support.network.HttpResult;

public class ServerCheckGuard {
    private static int retryCountdown;
    private static int failureCount;
    private static CountDownTimer retryTimer;
    private static boolean checkPassed;
    private static boolean checkInProgress;

    public static void checkServer(final Callback<Void> callback) {
        if (checkPassed) {
            // 已经找过 check 接口
            dispatchCheckResult(callback);
            return;
        }

        // A call made while a request is in flight returns without ever invoking its callback.
        if (checkInProgress) {
            return;
        }

        checkInProgress = true;
        HttpRequest request = HttpRequest.create();
        request.url("https://m.api.example/openapiv2/check.html");
        request.send(new Callback<HttpResult>() {
            @Override
            public void onResult(LoginResult<HttpResult> result) {
                checkInProgress = false;
                if (result.isSuccess()) {
                    checkPassed = true;
                    dispatchCheckResult(callback);
                } else {
                    checkPassed = false;
                    // On failure the callback still receives SUCCESS, and only the toast signals the
                    // network error.
                    callback.onResult(LoginResult.SUCCESS);
                    ActivityLauncher.showToast(ResUtil.getString("m4399_ope_network_error"));
                }
            }
        });
    }

    private static void dispatchCheckResult(Callback<Void> callback) {
        checkPassed = true;
        // Open only when no window is counting down and the previous timer has been cleared in
        // onFinish.
        boolean available = retryCountdown <= 0 && retryTimer == null;
        if (available) {
            if (failureCount > 0) {
                ActivityLauncher.showToast(ResUtil.getString("m4399_ope_request_error"));
            }
            startRetryTimer();
            callback.onResult(LoginResult.SUCCESS);
        } else {
            callback.onResult(LoginResult.TOO_FREQUENT);
            ActivityLauncher.showToast(ResUtil.getString("m4399_ope_main_retry_request_frequent"));
        }
    }

    public static void resetCheckPassed() {
        checkPassed = false;
    }

    private static void startRetryTimer() {
        final int maxFailCount = 3;
        // In seconds: failureCount 0 gives 15, 1 gives 20, and the cap of 3 gives 30.
        retryCountdown = 5 * failureCount + 15;
        retryTimer = new CountDownTimer(1000 * (long) retryCountdown, 1000) {
            @Override
            public void onFinish() {
                // Counts finished windows, capped at 3; nothing here resets it, so after one
                // window every later pass also shows the request-error toast.
                failureCount = failureCount < maxFailCount ? (failureCount + 1) : failureCount;
                // The timer may skip its last tick, so the window is closed here.
                retryCountdown = 0;
                retryTimer.cancel();
                retryTimer = null;
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Counts the window down once per second.
                retryCountdown--;
            }
        };
        retryTimer.start();
    }
}
