package cn.m4399.operate;

import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the host app's manifest and assets. Every list comes back non-null.
 */
class ManifestInspector {
    /** Size changes an SDK activity must handle itself, so multi-window does not recreate it. */
    private static final int SIZE_CHANGES = ActivityInfo.CONFIG_SCREEN_SIZE
            | ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE | ActivityInfo.CONFIG_SCREEN_LAYOUT;

    static List<String> requestedPermissions(PackageManager pm, String pkg) {
        PackageInfo info = packageInfo(pm, pkg, PackageManager.GET_PERMISSIONS);
        // Arrays.asList gives a fixed-size view of the manifest array, so callers cannot add to or
        // remove from this list, only from the empty fallback.
        return info == null || info.requestedPermissions == null
                ? new ArrayList<String>() : Arrays.asList(info.requestedPermissions);
    }

    static List<String> missingServices(PackageManager pm, String pkg, String[] required) {
        PackageInfo info = packageInfo(pm, pkg, PackageManager.GET_SERVICES);
        return missing(info == null ? null : info.services, required);
    }

    static List<String> missingActivities(PackageManager pm, String pkg, String[] required) {
        PackageInfo info = packageInfo(pm, pkg, PackageManager.GET_ACTIVITIES);
        return missing(info == null ? null : info.activities, required);
    }

    /** True when every activity of this SDK in the manifest handles the size changes. */
    static boolean hasValidSizeMode(PackageManager pm, String pkg) {
        PackageInfo info = packageInfo(pm, pkg, PackageManager.GET_ACTIVITIES);
        if (info != null && info.activities != null) {
            for (ActivityInfo activity : info.activities) {
                // Only activities under the SDK's own package prefix are checked, and each must
                // set all three bits, so one missing bit fails the whole check. An unknown package
                // passes.
                if (activity.name.startsWith("cn.m4399.operate.") && (activity.configChanges & SIZE_CHANGES) != SIZE_CHANGES) {
                    return false;
                }
            }
        }
        return true;
    }

    static boolean hasFileProvider(PackageManager pm, String pkg) {
        PackageInfo info = packageInfo(pm, pkg, PackageManager.GET_PROVIDERS);
        if (info != null && info.providers != null) {
            for (ProviderInfo provider : info.providers) {
                // The authority must match exactly: for example,
                // com.example.game.operate.FileProvider for package com.example.game.
                if ((pkg + ".operate.FileProvider").equals(provider.authority)) {
                    return true;
                }
            }
        }
        return false;
    }

    static List<String> missingAssets(String[] required) {
        List<String> missed = new ArrayList<>();
        for (String asset : required) {
            try {
                // Any exception counts as missing, including a null context, since opening is the
                // only test; the stream is closed at once.
                InputStream in = AppContext.getContext().getAssets().open(asset);
                in.close();
            } catch (Exception e) {
                missed.add(asset);
            }
        }
        return missed;
    }

    private static List<String> missing(ComponentInfo[] declared, String[] required) {
        // Starts from every required name and strikes each declared one. remove drops a single
        // occurrence, so a name listed twice in required still shows once as missing.
        List<String> missed = new ArrayList<>(Arrays.asList(required));
        if (declared != null) {
            for (ComponentInfo component : declared) {
                missed.remove(component.name);
            }
        }
        return missed;
    }

    private static PackageInfo packageInfo(PackageManager pm, String pkg, int flags) {
        try {
            return pm.getPackageInfo(pkg, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
