/*
 * Checks once, when run() is called, whether the activity it was built with is still alive, and
 * ends the pending task with success if so and failure otherwise.
 */
package cn.m4399.operate;

import android.app.Activity;

/**
 * The task the game config enables: it runs on the caller's activity, so it succeeds only while
 * that activity is alive.
 */
class ConfiguredTask extends PendingTask {
    ConfiguredTask(Activity activity, Callback<Void> callback) {
        super(activity, callback);
    }

    @Override
    void run() {
        finish(AppEnvironment.isAlive(activity) ? LoginResult.SUCCESS : LoginResult.FAILURE);
    }
}
