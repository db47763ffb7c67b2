/*
 * Static helpers that show short toasts through the shared application context and start
 * activities, returning false instead of throwing when a launch fails. Toasts are skipped when no
 * context is available.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

public class ActivityLauncher {

    public static void showToast(int resId) {
        if (AppContext.getContext() != null) {
            Toast.makeText(AppContext.getContext(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(CharSequence message) {
        if (AppContext.getContext() != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(AppContext.getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean startActivityWithTransition(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);

            AppContext.Settings cfg = AppContext.getSettings();
            if (cfg != null) {
                // Must come right after startActivity to apply to that launch; with no settings
                // the system's default animation is kept.
                activity.overridePendingTransition(cfg.enterAnim, cfg.exitAnim);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean startActivitySafely(Intent intent) {
        try {
            // The application context is not an activity, so a new task is needed; a null context
            // or any launch error is caught and yields false.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getContext().startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
