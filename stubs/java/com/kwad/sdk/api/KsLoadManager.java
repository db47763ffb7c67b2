/*
 * Stand-in for the Kuaishou ad SDK's ad loader (com.kwad.sdk.api.KsLoadManager): each load delivers one
 * ad for the scene's position id, or an error for a position id that isn't positive. Main thread.
 */
package com.kwad.sdk.api;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class KsLoadManager {
    private final Handler main = new Handler(Looper.getMainLooper());

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoResult(List<KsRewardVideoAd> ads);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> ads);
    }

    public interface SplashScreenAdListener {
        void onError(int code, String message);

        void onRequestResult(int adNumber);

        void onSplashScreenAdLoad(KsSplashScreenAd ad);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<KsFeedAd> ads);
    }

    public void loadRewardVideoAd(KsScene scene, final RewardVideoAdListener listener) {
        main.post(() -> {
            if (scene.posId <= 0) {
                listener.onError(40003, "invalid position id");
                return;
            }
            List<KsRewardVideoAd> ads = Collections.singletonList(new KsRewardVideoAd());
            listener.onRewardVideoResult(ads);
            listener.onRewardVideoAdLoad(ads);
        });
    }

    public void loadSplashScreenAd(KsScene scene, final SplashScreenAdListener listener) {
        main.post(() -> {
            if (scene.posId <= 0) {
                listener.onError(40003, "invalid position id");
                return;
            }
            listener.onRequestResult(1);
            listener.onSplashScreenAdLoad(new KsSplashScreenAd());
        });
    }

    public void loadConfigFeedAd(KsScene scene, final FeedAdListener listener) {
        main.post(() -> {
            if (scene.posId <= 0) {
                listener.onError(40003, "invalid position id");
            } else {
                listener.onFeedAdLoad(Collections.singletonList(new KsFeedAd()));
            }
        });
    }
}
