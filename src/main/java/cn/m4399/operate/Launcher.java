/*
 * Static entry points that pass launching and reporting on to LaunchManager.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;

public class Launcher {
    public static void start(Activity activity, UserOrder userOrder, LaunchCallback callback) {
        LaunchManager.start(activity, userOrder, callback);
    }

    public static void startWithParams(
            Activity activity, String group, String uid, String orderNum, LaunchCallback callback) {
        // Reports the target with the application context before starting; the target's second
        // argument is fixed at "2".
        report(activity.getApplicationContext(), new AppTarget(group, "2"));
        start(activity, new UserOrder(uid, orderNum), callback);
    }

    public static void report(Context context, AppTarget target) {
        LaunchManager.report(context, target);
    }
}
