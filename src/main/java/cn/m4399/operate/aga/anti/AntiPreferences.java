/*
 * Keeps integer duration counts per key in a private shared preferences file. Every method returns
 * 0 or does nothing when no application context is available.
 */
package cn.m4399.operate.aga.anti;

import android.content.Context;
import android.content.SharedPreferences;

import cn.m4399.operate.AppContext;

final class AntiPreferences {

    static int getCount(String key) {
        SharedPreferences anti = getPreferences();
        if (anti == null) {
            return 0;
        }

        return anti.getInt(key, 0);
    }

    static void clear() {
        SharedPreferences anti = getPreferences();
        if (anti == null) {
            return;
        }

        anti.edit().clear().apply();
    }

    /**
     * Adds to the stored value; for example, 120 stored plus 60 saves 180. Writes use apply, which
     * persists asynchronously.
     */
    static void addCount(String key, int duration) {
        SharedPreferences anti = getPreferences();
        if (anti == null) {
            return;
        }

        duration += anti.getInt(key, 0);
        anti.edit().putInt(key, duration).apply();
    }

    private static SharedPreferences getPreferences() {
        Context context = AppContext.getContext();
        if (context == null) return null;
        return context.getSharedPreferences("sdk_anti_module", Context.MODE_PRIVATE);
    }

    /**
     * Replaces the stored value outright; AntiAddictionChecker passes 0 to clear a user's count.
     */
    static void putCount(String key, int duration) {
        SharedPreferences anti = getPreferences();
        if (anti == null) {
            return;
        }

        anti.edit().putInt(key, duration).apply();
    }
}
