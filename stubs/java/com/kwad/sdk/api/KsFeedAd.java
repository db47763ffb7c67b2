/* Stand-in for the Kuaishou ad SDK's feed ad (com.kwad.sdk.api.KsFeedAd), used as a banner: its view reports itself shown on the main thread. */
package com.kwad.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class KsFeedAd {
    private AdInteractionListener listener;

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onDislikeClicked();
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public View getFeedView(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                // In this stub onAdShow fires as soon as the view is fetched, even if the view is
                // never attached, whereas the real SDK reports a show when the ad is displayed.
                listener.onAdShow();
            }
        });
        return new View(context);
    }
}
