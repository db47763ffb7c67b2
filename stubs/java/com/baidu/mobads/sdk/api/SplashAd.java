/* Stand-in for the Baidu ad SDK's splash (com.baidu.mobads.sdk.api.SplashAd): load fetches a splash for the ad place id; show puts its view in the container and plays it to its end, on the main thread. */
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class SplashAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adPlaceId;
    private final SplashInteractionListener listener;

    public SplashAd(Context context, String adPlaceId, SplashInteractionListener listener) {
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public void load() {
        main.post(() -> {
            if (adPlaceId == null || adPlaceId.isEmpty()) {
                listener.onAdFailed("ad place id is empty");
            } else {
                listener.onADLoaded();
            }
        });
    }

    public void show(ViewGroup container) {
        container.addView(new View(container.getContext()));
        main.post(() -> {
            listener.onAdPresent();
            listener.onAdDismissed();
        });
    }
}
