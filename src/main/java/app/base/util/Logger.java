/*
 * A thin wrapper over android.util.Log whose varargs choose the tag and the message; the tag and
 * the debug switch are volatile statics shared by all callers.
 */
package app.base.util;

import android.util.Log;

/**
 * With two or more parts, the first is the tag and the rest the message; a single part is logged
 * under the default tag. debug logs only while debug is on.
 */
public class Logger {
    private static final String DEFAULT_TAG = "adsdk";
    private static volatile boolean debug;
    private static volatile String tag = DEFAULT_TAG;

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static void init() {
        tag = DEFAULT_TAG;
    }

    public static void debug(String... parts) {
        if (debug) {
            Log.d(tagOf(parts), messageOf(parts));
        }
    }

    public static void info(String... parts) {
        Log.i(tagOf(parts), messageOf(parts));
    }

    public static void error(String... parts) {
        Log.e(tagOf(parts), messageOf(parts));
    }

    private static String tagOf(String[] parts) {
        // For example, info("Net", "timeout", "3") logs under "Net", while info("x") and info()
        // use the current default tag.
        return parts.length > 1 ? parts[0] : tag;
    }

    private static String messageOf(String[] parts) {
        if (parts.length == 0) {
            return "";
        }
        if (parts.length == 1) {
            // String.valueOf turns a single null part into "null".
            return String.valueOf(parts[0]);
        }
        StringBuilder message = new StringBuilder();
        for (int i = 1; i < parts.length; i++) {
            // Parts after the tag are joined by single spaces, so ("Net", "timeout", "3") gives
            // "timeout 3".
            message.append(i > 1 ? " " : "").append(parts[i]);
        }
        return message.toString();
    }
}
