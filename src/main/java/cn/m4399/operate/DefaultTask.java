/*
 * Ends the pending task with LoginResult.SUCCESS as soon as run() is called, without looking at
 * the activity.
 */
package cn.m4399.operate;

import android.app.Activity;

/**
 * The task when the game config sets none up: it ends at once with success.
 */
class DefaultTask extends PendingTask {
    DefaultTask(Activity activity, Callback<Void> callback) {
        super(activity, callback);
    }

    @Override
    void run() {
        finish(LoginResult.SUCCESS);
    }
}
