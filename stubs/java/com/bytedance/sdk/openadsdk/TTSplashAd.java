/* Stand-in for the Pangle ad SDK's splash (com.bytedance.sdk.openadsdk.TTSplashAd): its view shows and then times out, events on the main thread. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TTSplashAd {
    private final Context context;
    private AdInteractionListener listener;

    TTSplashAd(Context context) {
        this.context = context;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public View getSplashView() {
        final View view = new View(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdShow(view, 1);
                // The splash times out straight after it shows in this stub, with no countdown,
                // whereas the real splash stays up for its display time unless it is skipped.
                listener.onAdTimeOver();
            }
        });
        return view;
    }
}
