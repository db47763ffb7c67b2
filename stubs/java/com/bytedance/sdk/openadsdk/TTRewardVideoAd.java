/* Stand-in for the Pangle ad SDK's reward video (com.bytedance.sdk.openadsdk.TTRewardVideoAd): showing plays it through (show, complete, reward, close) on the main thread. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class TTRewardVideoAd {
    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            listener.onAdShow();
            listener.onVideoComplete();
            // No video plays in this stub, and the reward is always verified with a fixed amount
            // of 1 and the name "reward"; the real SDK reports the reward configured for the slot
            // once the video has been watched.
            listener.onRewardVerify(true, 1, "reward", 0, "");
            listener.onRewardArrived(true, 0, new Bundle());
            listener.onAdClose();
        });
    }
}
