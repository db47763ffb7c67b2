/*
 * Static checks on the running device: whether given packages are installed, whether an intent or
 * action resolves to an activity, whether an Activity is still alive, and whether a network is
 * available. Intent lookups use the application context's package manager.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class AppEnvironment {
    public static boolean isGameCenterInstalled() {
        return isPackageInstalled("com.m4399.gamecenter");
    }

    public static boolean isAlive(Activity activity) {
        // A null or finishing activity counts as not alive.
        return !(null == activity || activity.isFinishing());
    }

    /**
     * Works correctly only for Activity instance
     */
    public static boolean isAlive(Context context) {
        // Any non-Activity context, including null and the application context, is reported as not
        // alive, because instanceof fails for them.
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        return !activity.isFinishing();
    }

    public static boolean canResolve(Intent intent) {
        return intent.resolveActivity(AppContext.getContext().getPackageManager()) != null;
    }

    public static boolean isPackageInstalled(String packageName) {
        return AppUtils.getApplicationInfoByName(packageName) != null;
    }

    public static boolean canResolveAction(String action, String packageName) {
        // A null or empty action returns false without any lookup; the intent is limited to
        // packageName, so only that package's activities count.
        if (!TextUtils.isEmpty(action)) {
            Intent resolvedAction = new Intent(action);
            resolvedAction.setPackage(packageName);
            if (canResolve(resolvedAction)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, as when the device is offline, counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
    }

    public static boolean isQqInstalled() {
        return isPackageInstalled("com.tencent.mobileqq");
    }

    public static boolean isWeChatInstalled() {
        return isPackageInstalled("com.tencent.mm");
    }
}
