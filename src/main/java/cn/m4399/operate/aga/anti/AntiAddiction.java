/*
 * Runs a repeating main-looper timer. For a valid user each tick either sends a heartbeat through
 * AntiAddictionChecker or, while offline, adds the elapsed seconds to AntiPreferences. The checker
 * calls back through AntiDelegate to restart the timer, show prompts and read the duration.
 * lastBeat is the shared reference: getDuration measures from it and moves it forward, so each
 * stretch of time is measured once. suspend, stop and onRestricted cancel the pending tick, and
 * only check(user, callback) clears the suspended flag.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.m4399.operate.Announcement;
import cn.m4399.operate.AppUtils;
import cn.m4399.operate.Callback;
import cn.m4399.operate.HeartbeatResult;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.SystemInfo;
import cn.m4399.operate.common.dialog.BaseDialog;
import cn.m4399.operate.common.dialog.MessageDialog;
import cn.m4399.operate.provider.SdkContext;
import cn.m4399.operate.provider.UserModel;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs the heartbeat of the logged-in user every interval, keeps the seconds played offline for
 * the next heartbeat, and shows what the server asks to show.
 */
public class AntiAddiction implements AntiDelegate {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Every dialog shown by showDialog is kept here so dismissAll can close them; a button click
     * removes its own dialog.
     */
    private final List<Dialog> prompts = new ArrayList<>();
    private AntiAddictionChecker checker;
    /**
     * Only the no-argument check reads this; check(user, callback) ignores it.
     */
    private boolean pending;
    /**
     * While true, restartTimer schedules nothing.
     */
    private boolean suspended;
    /**
     * A SystemClock.elapsedRealtime value in milliseconds, so changes to the wall clock do not
     * skew durations.
     */
    private long lastBeat;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // An invalid user ends the loop: returning here skips restartTimer, so nothing is
            // scheduled until a check runs again.
            if (!SdkContext.getInstance().isUserValid()) {
                return;
            }
            if (SystemInfo.isOffline()) {
                // getDuration moves lastBeat forward, so these offline seconds are not measured a
                // second time later.
                AntiPreferences.addCount(checker.getUidText(), getDuration());
            } else {
                checker.startCheck();
            }
            // The tick reschedules after either branch, so it repeats every checker interval.
            restartTimer();
        }
    };

    /**
     * Created on first use, with this as its delegate. tick reads the field directly; that works
     * because restartTimer, the only place that posts tick, calls this first.
     */
    private AntiAddictionChecker checker() {
        if (checker == null) {
            checker = new AntiAddictionChecker(this);
        }
        return checker;
    }

    /**
     * Starts the heartbeat timer for the current user (after init), unless a login is pending.
     */
    public void check() {
        // Does nothing while a login is pending or no user is valid, and any timer already
        // scheduled is left as it was.
        if (!pending && SdkContext.getInstance().isUserValid()) {
            checker().checkUidChanged();
            // Resets the reference so the first tick measures from now, not from an older beat.
            lastBeat = SystemClock.elapsedRealtime();
            restartTimer();
        }
    }

    /**
     * The login check of a user; the timer then runs for that user.
     */
    public void check(UserModel user, Callback<HeartbeatResult> callback) {
        // Clears an earlier suspend so that the restartTimer below schedules again.
        suspended = false;
        checker().checkUidChanged();
        checker.start(user, callback);
        restartTimer();
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void stop() {
        handler.removeCallbacks(tick);
        dismissAll();
    }

    public void suspend() {
        suspended = true;
        handler.removeCallbacks(tick);
    }

    /**
     * Resets the checker if one exists and wipes the stored offline counts, then cancels the timer
     * and closes the prompts.
     */
    public void clearSession() {
        if (checker != null) {
            checker.reset();
        }
        AntiPreferences.clear();
        stop();
    }

    @Override
    public void restartTimer() {
        handler.removeCallbacks(tick);
        if (!suspended) {
            // interval is in seconds; for example, 60 queues the next tick after 60000 ms. Any
            // pending tick was removed just above, so at most one is ever queued.
            handler.postDelayed(tick, checker().interval * 1000L);
        }
    }

    @Override
    public void dismissAll() {
        // Dismisses each tracked prompt, then forgets them all.
        for (Dialog dialog : prompts) {
            dialog.dismiss();
        }
        prompts.clear();
    }

    @Override
    public void show(final HeartbeatResult.Prompt prompt, final Map<String, Object> params) {
        BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder();
        builder.setTitle(prompt.title);
        // At most two buttons are made: the first is positive and the second negative, and any
        // further names are ignored.
        for (int i = 0; i < prompt.buttonNames.length && i < 2; i++) {
            final String action = prompt.buttonActions[i];
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // kill_process stops the timer, closes the tracked prompts and exits the app.
                    if ("kill_process".equals(action)) {
                        stop();
                        AppUtils.exitProcess(SdkContext.getInstance().getActivity());
                        return;
                    }
                    dialog.dismiss();
                    prompts.remove(dialog);
                    // A blocking prompt hands its data back to the checker only after the user
                    // presses a button.
                    if (prompt.blocking) {
                        checker.onDataReady(params);
                    }
                }
            };
            if (i == 0) {
                builder.setPositiveButton(prompt.buttonNames[i], listener);
            } else {
                builder.setNegativeButton(prompt.buttonNames[i], listener);
            }
        }
        showDialog(builder, prompt.content);
    }

    /**
     * An announcement shows as a prompt with its one button (a plain close button when it has none).
     */
    @Override
    public void show(Announcement announcement, Map<String, Object> params) {
        HeartbeatResult.Prompt prompt = new HeartbeatResult.Prompt();
        prompt.content = announcement.content;
        // An empty button name falls back to the confirm string, so the prompt always has one
        // labelled button.
        prompt.buttonNames = new String[]{TextUtils.isEmpty(announcement.buttons.name)
                ? ResUtil.getString("m4399_ope_confirm") : announcement.buttons.name};
        prompt.buttonActions = new String[]{announcement.buttons.action};
        show(prompt, params);
    }

    @Override
    public void showWithExtra(HeartbeatResult.Prompt extraPopup, Map<String, Object> params, JSONObject extra, String tip) {
        // A non-empty tip is added on a new line below the prompt's content before it is shown.
        if (!TextUtils.isEmpty(tip)) {
            extraPopup.content = extraPopup.content + "\n" + tip;
        }
        show(extraPopup, params);
    }

    private void showDialog(BaseDialog.DialogBuilder builder, CharSequence message) {
        Activity activity = SdkContext.getInstance().getActivity();
        // With no current activity the prompt is dropped and not tracked.
        if (activity == null) {
            return;
        }
        Dialog dialog = new MessageDialog(activity, builder, message);
        prompts.add(dialog);
        dialog.show();
    }

    /**
     * Code 203: play is restricted, so no more heartbeats run in this session.
     */
    @Override
    public void onRestricted() {
        // Cancels only the pending tick; open prompts stay and the suspended flag is unchanged.
        handler.removeCallbacks(tick);
    }

    @Override
    public void onRequestStart(boolean login) {
        // Only a login request resets the reference, so later durations count from the login.
        if (login) {
            lastBeat = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public int getDuration() {
        long now = SystemClock.elapsedRealtime();
        // Whole seconds, truncated: for example, 61999 ms gives 61. lastBeat still moves to now,
        // so the remaining 999 ms is not counted later.
        int seconds = (int) ((now - lastBeat) / 1000);
        lastBeat = now;
        return seconds;
    }

    @Override
    public void onCheckDone() {
    }
}
