/*
 * Static holder set up by init: it keeps the context that inflate and filesPath use, one shared
 * Settings instance, and a cached pool of daemon worker threads.
 */
package cn.m4399.operate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The application context of the game, set once at SDK init, and the SDK's shared background
 * executor.
 */
public class AppContext {
    /**
     * volatile so a context set by init on one thread is seen by the others.
     */
    private static volatile Context context;
    private static final Settings settings = new Settings();
    /**
     * A cached pool starts threads as work arrives and reuses idle ones; daemon threads don't keep
     * the JVM from exiting.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "operate-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Keeps the application context of the given context.
     */
    public static void init(Context ctx) {
        Context app = ctx.getApplicationContext();
        // Falls back to ctx itself when it has no application context.
        context = app != null ? app : ctx;
    }

    /**
     * Null before init.
     */
    public static Context getContext() {
        return context;
    }

    public static Settings getSettings() {
        return settings;
    }

    public static View inflate(int layoutId) {
        // Inflates with no parent, so the layout params of the XML root are not applied.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    public static String filesPath() {
        // Reads context directly, so init must have run first.
        return context.getFilesDir().getPath();
    }

    /**
     * Activity transition of the SDK's pages, and the name part of the FileProvider authority
     * ({@code <package>.<providerName>.FileProvider}).
     */
    public static class Settings {
        public int enterAnim = android.R.anim.fade_in;
        public int exitAnim = android.R.anim.fade_out;
        public String providerName = "operate";
    }
}
