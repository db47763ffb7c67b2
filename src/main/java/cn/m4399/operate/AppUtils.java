/*
 * Process-wide helpers for the host app: package lookups, APK installation, foreground detection,
 * process exit, a launch-channel check and lazily cached values. Native-supplied values (key,
 * secret, secret value, version code) are fetched once under the class lock, with double-checked
 * reads on volatile fields. The three native strings stay encoded in their fields and pass through
 * StringHelper.decode on every return. Foreground state is served from a time-limited cache that
 * asks the activity manager for this process's importance. Most methods expect
 * AppContext.getContext() to be set before they run.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

public class AppUtils {
    /**
     * Null until the native version code is read; it stays null, and is read again on the next
     * call, when the native side returns null.
     */
    private static volatile Long cachedVersionCode;
    private static volatile String cachedAppKey;
    private static volatile String cachedSecretValue;
    private static volatile String cachedAppSecret;

    /**
     * Returns null, after logging a warning, when no package has that name; other PackageManager
     * errors are not caught here.
     */
    public static ApplicationInfo getApplicationInfoByName(String name) {
        ApplicationInfo info = null;
        try {
            PackageManager pm = AppContext.getContext().getPackageManager();
            info = pm.getApplicationInfo(name, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn("Package '%s' not found, %s", name, e.getMessage());
        }
        return info;
    }

    private static volatile String gameBoxVersionName;

    /**
     * Null until first use; isAppForeground then creates it with a 5000 ms window, and
     * setCacheTimeout replaces it at any time.
     */
    private static volatile ForegroundCache foregroundCache;

    /**
     * Update the process foreground cache timeout.
     *
     * @param timeout timeout in second
     */
    public static void setCacheTimeout(long timeout) {
        // Converts seconds to the milliseconds the cache takes: setCacheTimeout(5) gives 5000, the
        // same window as the default.
        AppUtils.foregroundCache = new ForegroundCache(timeout * 1000);
    }

    public static void exitProcess(Activity activity) {
        // The activity is finished only when still alive; the process is then killed either way,
        // ending every component it hosts.
        if (AppEnvironment.isAlive(activity)) {
            activity.finish();
        }
        try {
            int id = android.os.Process.myPid();
            android.os.Process.killProcess(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean installApk(File apkFile) {
        String path = apkFile.getAbsolutePath();
        return installApkFromPath(path);
    }

    public static ApplicationInfo getCurrentAppInfo() {
        return AppContext.getContext() != null ? AppContext.getContext().getApplicationInfo() : null;
    }

    /**
     * Foreground, visible and perceptible importance all count as foreground; the 0 that
     * getProcessImportance returns on any failure matches none of them, so failures read as
     * background.
     */
    private static boolean isForegroundImportance(int status) {
        return status == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || status == ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE
                || status == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    public static boolean installApkFromPath(String apkfile) {

        File apk = new File(apkfile);
        if (!apk.exists()) {
            return false;
        }

        Context context = AppContext.getContext();
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Started from the application context, so the intent needs its own task.
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            Uri contentUri;
            // From Android N a file URI may not be shared with another app, so a FileProvider
            // content URI is used and read access is granted to the installer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String hostName = context.getApplicationInfo().packageName;
                // The authority is package name, a dot, providerName and ".FileProvider"; package
                // com.example.game with providerName apk gives com.example.game.apk.FileProvider,
                // and it must match a provider declared for this app or getUriForFile throws.
                String authority = hostName + "." + AppContext.getSettings().providerName + ".FileProvider";
                Logger.info("Target apk path: %s, hostName: %s, authority: %s",
                        apkfile, hostName, authority);
                contentUri = FileProvider.getUriForFile(context, authority, apk);
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                Logger.info("Target apk path: %s, apk exists? %s", apkfile, apk.exists());
                contentUri = Uri.fromFile(apk);
            }
            installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            context.startActivity(installIntent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("Install apk failed: %s, app package: %s, app targetSdkVersion: %s, system version: %s",
                    e.getMessage(), apkfile, context.getApplicationInfo().targetSdkVersion,
                    Build.VERSION.SDK_INT);
            return false;
        }
    }

    public static String getAppKey() {
        // Empty as well as null counts as not loaded, so an empty native value is fetched again on
        // the next call.
        if (TextUtils.isEmpty(cachedAppKey)) {
            synchronized (AppUtils.class) {
                if (TextUtils.isEmpty(cachedAppKey)) {
                    cachedAppKey = NativeInfo.appKey();
                }
            }
        }
        return StringHelper.decode(cachedAppKey);
    }

    public static boolean isPackageInstalled(String name) {
        return getPackageInfo2(name) != null;
    }

    public static PackageInfo getPackageInfo2(String packageName) {
        PackageInfo packageInfo = null;
        try {
            PackageManager pm = AppContext.getContext().getPackageManager();
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn("Package '%s' not found, %s", packageName, e.getMessage());
        }
        return packageInfo;
    }

    public static String fetchGameBoxVersionName() {
        // Reads the installed version on every call and overwrites the cached name; an absent
        // package caches an empty string.
        PackageInfo info = getPackageInfo2("com.m4399.gamecenter");
        String ver = info != null ? info.versionName : "";
        synchronized (AppUtils.class) {
            gameBoxVersionName = ver;
        }
        return ver;
    }

    /**
     * Returns -1 when the package is absent, otherwise its versionCode widened to long.
     */
    public static long getGameBoxVersionCode() {
        PackageInfo info = getPackageInfo2("com.m4399.gamecenter");
        if (info == null) {
            return -1;
        }
        return info.versionCode;
    }

    public static String getGameBoxVersionName() {
        // A missing package caches an empty string rather than null, so this lookup runs at most
        // once unless fetchGameBoxVersionName is called again.
        if (gameBoxVersionName == null) {
            synchronized (AppUtils.class) {
                if (gameBoxVersionName == null) {
                    fetchGameBoxVersionName();
                }
            }
        }

        return gameBoxVersionName;
    }

    /**
     * Finds this app's entry by matching the process name against the package name, so processes
     * with other names are not matched; 0 stands for no entry, no service or any thrown error.
     */
    private static int getProcessImportance() {
        try {
            ActivityManager am = (ActivityManager) AppContext.getContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                return 0;
            }

            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            if (appProcesses != null && appProcesses.size() > 0) {
                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : appProcesses) {
                    if (runningAppProcessInfo.processName.equals(AppContext.getContext().getPackageName())) {
                        return runningAppProcessInfo.importance;
                    }
                }
            }
            return 0;
        } catch (Throwable e) {
            return 0;
        }
    }

    public static boolean isAppForeground() {
        // Without a prior setCacheTimeout, the first call installs the default 5000 ms cache.
        if (foregroundCache == null) {
            foregroundCache = new ForegroundCache(5000);
        }

        return foregroundCache.get();
    }

    public static String getAppSecret() {
        // Unlike getAppKey, only null triggers a native read, so an empty secret is kept.
        if (cachedAppSecret == null) {
            synchronized (AppUtils.class) {
                if (cachedAppSecret == null) {
                    cachedAppSecret = NativeInfo.appSecret();
                }
            }
        }
        return StringHelper.decode(cachedAppSecret);
    }

    private static volatile String channelName;

    public static String getLaunchChannel() {
        Context ctx = AppContext.getContext();
        // The channel is cached only once a marker file is found in the app's files directory;
        // until then each call checks again and returns the default label.
        if (channelName == null && ctx != null) {
            File filesDir = ctx.getFilesDir();
            // The first marker is checked first and wins when both files exist.
            if (new File(filesDir, "com.m4399.gamecenter").exists()) {
                channelName = "GameBox";
            } else if (new File(filesDir, "com.diskplay.app").exists()) {
                channelName = "YiWan";
            }
        }
        return channelName == null ? "Origin" : channelName;
    }

    public static long getCachedVersionCode() {
        if (cachedVersionCode == null) {
            synchronized (AppUtils.class) {
                if (cachedVersionCode == null) {
                    Integer code = NativeInfo.versionCode();
                    if (code != null) {
                        cachedVersionCode = code.longValue();
                    }
                }
            }
        }
        // -1 signals that no version code is available.
        return cachedVersionCode != null ? cachedVersionCode : -1;
    }

    private static volatile String cachedVersionName;

    /**
     * The game's versionName from PackageManager, read once; "" when unknown.
     */
    public static String getCachedVersionName() {
        if (cachedVersionName == null) {
            synchronized (AppUtils.class) {
                if (cachedVersionName == null) {
                    String name = null;
                    try {
                        Context context = AppContext.getContext();
                        name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        Logger.warn("versionName not found, %s", e.getMessage());
                    }
                    // Storing "" instead of null keeps a failed lookup from being retried.
                    cachedVersionName = name == null ? "" : name;
                }
            }
        }
        return cachedVersionName;
    }

    public static String getCachedAppSecretValue() {
        if (TextUtils.isEmpty(cachedSecretValue)) {
            synchronized (AppUtils.class) {
                if (TextUtils.isEmpty(cachedSecretValue)) {
                    cachedSecretValue = NativeInfo.secretValue();
                }
            }
        }
        return StringHelper.decode(cachedSecretValue);
    }

    /**
     * Cached foreground flag whose compute step maps this process's current importance to true or
     * false; its constructor takes the timeout in milliseconds.
     */
    private static class ForegroundCache extends CachedValue<Boolean> {

        public ForegroundCache(long timeout) {
            super(timeout);
        }

        @Override
        protected Boolean compute() {
            return isForegroundImportance(getProcessImportance());
        }
    }
}
