/*
 * Keeps whatever context init receives, unchanged, in a volatile static that all threads see.
 */
package app.base.core;

import android.content.Context;

/**
 * Holds the application context for the app.base utilities.
 */
public class BaseLibrary {
    private static volatile Context context;

    public static void init(Context appContext) {
        context = appContext;
    }
}
