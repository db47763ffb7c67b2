/*
 * Wraps one splash placement. Construction starts loading it through SplashAdManager, readiness is
 * looked up by ad id, and showing is posted to the main thread.
 */
package app.sdk;

import android.app.Activity;

import app.sdk.listener.SplashAdListener;
import app.sdk.splash.SplashAdManager;
import app.sdk.util.MainThread;

public class SplashAd {
    private String adId = "";

    private SplashAdListener listener;

    private Activity activity;

    public SplashAd(Activity activity, String adId, SplashAdListener listener) {
        this.activity = activity;
        this.adId = adId;
        this.listener = listener;
        // Loading starts inside the constructor, so all three fields have to be assigned before
        // this call.
        load();
    }

    private void load() {
        SplashAdManager.getInstance().load(activity, adId, listener);
    }

    public boolean isReady() {
        return SplashAdManager.getInstance().isReady(adId);
    }

    /**
     * The show call is deferred through MainThread.post and does not run inline.
     */
    public void show() {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                SplashAdManager.getInstance().show(activity, adId);
            }
        });
    }
}
