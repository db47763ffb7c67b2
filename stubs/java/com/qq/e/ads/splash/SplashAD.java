/*
 * Stand-in for the GDT ad SDK's splash (com.qq.e.ads.splash.SplashAD): fetchAdOnly loads a splash for
 * the unit id; showAd puts its view in the container and plays it to its end. Events on the main thread.
 */
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class SplashAD {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final SplashADListener listener;

    /**
     * In this stub posId and fetchDelay are ignored, so every unit id loads a splash at once; the
     * real SDK requests the splash for that unit id within the fetch delay.
     */
    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }

    public void fetchAdOnly() {
        main.post(() -> listener.onADLoaded(System.currentTimeMillis() + 30 * 60 * 1000));
    }

    public void showAd(ViewGroup container) {
        container.addView(new View(container.getContext()));
        main.post(() -> {
            listener.onADPresent();
            listener.onADExposure();
            // This stub sends a single tick of 0, whereas the real splash ticks down through its
            // countdown before it is dismissed.
            listener.onADTick(0);
            listener.onADDismissed();
        });
    }
}
