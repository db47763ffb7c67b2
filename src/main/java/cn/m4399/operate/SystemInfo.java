/*
 * Static device facts: build constants read once when the class loads, and a network state mapped
 * from NetUtils.getType.
 */
package cn.m4399.operate;

import android.net.ConnectivityManager;
import android.os.Build;

/**
 * Facts about the device: model, system version, SDK level and the network state NetUtils tracks.
 */
public class SystemInfo {
    public static final String DEVICE_MODEL = Build.MODEL;
    public static final String SYSTEM_VERSION = Build.VERSION.RELEASE;
    public static final int sdkInt = Build.VERSION.SDK_INT;

    public static String getNetworkType() {
        switch (NetUtils.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            // -1 is the no-network value here, and isOffline tests the same value.
            case -1:
                return "NONE";
            default:
                // Any connection type not matched above reads OTHER.
                return "OTHER";
        }
    }

    public static boolean isOffline() {
        return NetUtils.getType() == -1;
    }
}
