/*
 * One overload logs a failed platform with its failure count and index, the other logs a fill.
 */
package app.sdk.util;

import app.base.util.Logger;
import app.sdk.config.AdConfig;

/**
 * Reports each platform's load outcome to the log.
 */
public class AdReporter {

    public static void report(String tag, int failedCount, int currentIndex, AdConfig config, String message) {
        // e.g. (tag, 2, 1, cfg, "timeout") logs "load failed 2 at index 1, platform = " then cfg's
        // toString, then ", timeout".
        Logger.info(tag, "load failed " + failedCount + " at index " + currentIndex + ", platform = " + config + ", " + message);
    }

    public static void report(String tag, AdConfig config) {
        Logger.info(tag, "load filled, platform = " + config);
    }
}
