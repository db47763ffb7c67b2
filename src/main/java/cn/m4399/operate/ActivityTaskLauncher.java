/*
 * Starts at most one pending task at a time and keeps it in a static field that every call shares.
 * A call made while a task is pending only replaces that task's callback; the activity passed to
 * that later call is not used. Both callback wrappers clear the field before forwarding the
 * result, so the next call after completion builds a fresh task.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.provider.SdkContext;

public class ActivityTaskLauncher {
    private static PendingTask currentTask;

    public static void startTask(Activity activity, final Callback<Void> callback) {
        if (currentTask == null) {
            currentTask = createTask(activity, new Callback<Void>() {
                @Override
                public void onResult(LoginResult<Void> ret) {
                    currentTask = null;
                    callback.onResult(ret);
                }
            });
        } else {
            currentTask.setCallback(new Callback<Void>() {
                @Override
                public void onResult(LoginResult<Void> ret) {
                    currentTask = null;
                    callback.onResult(ret);
                }
            });
        }
        currentTask.start();
    }

    private static PendingTask createTask(Activity activity, Callback<Void> callback) {
        // An enabled task option in the game config gives a ConfiguredTask; otherwise a
        // DefaultTask is built.
        return SdkContext.getInstance().getGameConfig().taskOption.enabled()
                ? new ConfiguredTask(activity, callback)
                : new DefaultTask(activity, callback);
    }
}
