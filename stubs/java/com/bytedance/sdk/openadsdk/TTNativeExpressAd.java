/* Stand-in for the Pangle ad SDK's express (banner) ad (com.bytedance.sdk.openadsdk.TTNativeExpressAd): render makes its view and reports it shown, on the main thread. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TTNativeExpressAd {
    private final Context context;
    private ExpressAdInteractionListener listener;

    TTNativeExpressAd(Context context) {
        this.context = context;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        final View view = new View(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                // The rendered size is always 600 by 90 in this stub, and the ad counts as shown
                // right after rendering, whereas the real SDK reports the size of the view it
                // actually rendered.
                listener.onRenderSuccess(view, 600, 90);
                listener.onAdShow(view, 1);
            }
        });
    }
}
