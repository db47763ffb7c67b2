/*
 * A process-wide context and debug switch held in volatile statics, so a value set on one thread
 * is seen on others; getContext returns null before init.
 */
package app.sdk.config;

import android.content.Context;

public class SdkEnvironment {
    private static volatile Context context;
    private static volatile boolean debug;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static boolean isDebug() {
        return debug;
    }
}
