/* Stand-in for the Kuaishou ad SDK's reward video (com.kwad.sdk.api.KsRewardVideoAd): enabled until shown once; showing plays it through on the main thread. */
package com.kwad.sdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class KsRewardVideoAd {
    private RewardAdInteractionListener listener;
    private boolean enabled = true;

    public interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoSkipToEnd(long playDuration);

        void onVideoPlayStart();

        void onRewardVerify();

        void onRewardStepVerify(int taskType, int currentTaskStatus);

        void onExtraRewardVerify(int extraRewardType);
    }

    public boolean isAdEnable() {
        return enabled;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The activity and the play config are ignored and no video appears in this stub; the
     * callbacks run as if the video played to its end and earned the reward, whereas the real SDK
     * plays the video in the given activity.
     */
    public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
        enabled = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            listener.onVideoPlayStart();
            listener.onRewardVerify();
            listener.onVideoPlayEnd();
            listener.onPageDismiss();
        });
    }
}
