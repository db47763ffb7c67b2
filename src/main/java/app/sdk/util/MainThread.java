/*
 * Runs work on the main thread through one shared Handler bound to the main looper, created at
 * class load.
 */
package app.sdk.util;

import android.os.Handler;
import android.os.Looper;

public class MainThread {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Always posts, also when called on the main thread.
     */
    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }
}
