/*
 * Writes to the Android log under one tag. verbose and debug read GameInfo's debug flag on every
 * call; info, warn and error always write.
 */
package cn.m4399.operate;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * The SDK's log. A message is formatted only when arguments are given; verbose and debug lines are
 * written only in debug mode.
 */
public class Logger {
    private static final String TAG = "m4399_operate";

    public static boolean isDebug() {
        // Before a GameInfo is set, debug mode counts as off, so early verbose and debug lines are
        // dropped.
        GameInfo info = SdkConfig2.getInstance().getGameInfo();
        return info != null && info.isDebug();
    }

    public static void verbose(String format, Object... args) {
        if (isDebug()) {
            Log.v(TAG, text(format, args));
        }
    }

    public static void debug(String format, Object... args) {
        if (isDebug()) {
            Log.d(TAG, text(format, args));
        }
    }

    public static void info(String format, Object... args) {
        Log.i(TAG, text(format, args));
    }

    public static void warn(String format, Object... args) {
        Log.w(TAG, text(format, args));
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, text(format, args));
    }

    public static void error(Throwable error) {
        Log.e(TAG, String.valueOf(error), error);
    }

    private static String text(String format, Object... args) {
        // Without arguments the text is logged as it is, so a percent sign in a plain message is
        // never read as a format; a null format logs as null.
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            return format;
        }
    }
}
