package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own SharedPreferences file. Without a context, reads give the default and writes are
 * dropped.
 */
public class Prefs {
    private static final String FILE = "m4399_operate_prefs";

    private static SharedPreferences prefs() {
        Context context = AppContext.getContext();
        // A null context yields null here, and every caller checks for it.
        return context == null ? null : context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        SharedPreferences sp = prefs();
        return sp == null ? def : sp.getString(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        SharedPreferences sp = prefs();
        return sp == null ? def : sp.getBoolean(key, def);
    }

    public static float getFloat(String key, float def) {
        SharedPreferences sp = prefs();
        return sp == null ? def : sp.getFloat(key, def);
    }

    public static void putString(String key, String value) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            // apply updates memory at once and writes to disk in the background, so a read right
            // after sees the value but a crash may lose it.
            sp.edit().putString(key, value).apply();
        }
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }

    public static void putFloat(String key, float value) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putFloat(key, value).apply();
        }
    }

    public static void remove(String key) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().remove(key).apply();
        }
    }
}
