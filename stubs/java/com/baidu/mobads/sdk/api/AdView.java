/* Stand-in for the Baidu ad SDK's banner view (com.baidu.mobads.sdk.api.AdView): it loads a banner for the ad place id and reports it ready, then shown, on the main thread. */
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import org.json.JSONObject;

public class AdView extends RelativeLayout {
    private final String adPlaceId;

    public AdView(Context context, String adPlaceId) {
        super(context);
        this.adPlaceId = adPlaceId;
    }

    public void setListener(final AdViewListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adPlaceId == null || adPlaceId.isEmpty()) {
                listener.onAdFailed("ad place id is empty");
                return;
            }
            listener.onAdReady(this);
            listener.onAdShow(new JSONObject());
        });
    }
}
