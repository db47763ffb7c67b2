/*
 * Stand-in for the GDT ad SDK's banner view (com.qq.e.ads.banner2.UnifiedBannerView): loadAD receives a
 * banner for the unit id, then reports its exposure. Events on the main thread.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class UnifiedBannerView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UnifiedBannerADListener listener;

    /**
     * The unit id is ignored in this stub, so every posId gets a banner; the real SDK requests the
     * banner for that unit id.
     */
    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void loadAD() {
        main.post(() -> {
            listener.onADReceive();
            listener.onADExposure();
        });
    }
}
