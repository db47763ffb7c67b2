/* Stand-in for the Kuaishou ad SDK's splash (com.kwad.sdk.api.KsSplashScreenAd): its view shows and ends, events on the main thread. */
package com.kwad.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class KsSplashScreenAd {

    public interface SplashScreenAdInteractionListener {
        void onAdClicked();

        void onAdShowError(int code, String extra);

        void onAdShowEnd();

        void onAdShowStart();

        void onSkippedAd();
    }

    public View getView(Context context, final SplashScreenAdInteractionListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdShowStart();
            listener.onAdShowEnd();
        });
        return new View(context);
    }
}
