/*
 * Loads and shows a Toutiao reward video through TTAdSdk. doLoad checks two SDK classes and
 * launches platform "5". On success, an ad-native instance is created from the activity and
 * loadTtAd requests an ad for the configured unit. Events flow through a chain of static nested
 * classes, each holding an explicit reference to the one before. The load listener keeps this
 * channel and the config, the interaction listener keeps the load listener, and the close runnable
 * keeps the interaction listener so it can reload after the ad is closed.
 */
package app.ads.rewardvideo;

import android.app.Activity;
import android.os.Bundle;

import app.sdk.config.AdConfig;
import app.sdk.init.AdPlatformLauncher;
import app.sdk.init.callback.InitCallback;
import app.sdk.message.ErrorMessages;
import app.base.util.ClassUtils;
import app.base.util.Logger;
import app.sdk.util.MainThread;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class ToutiaoRewardVideo extends AbstractRewardVideo {
    static final String TAG = "ToutiaoRewardVideo";
    private TTAdNative adNative = null;
    TTRewardVideoAd ttRewardAd;


    @Override
    protected void doLoad() {
        // Both TTAdManager and TTAdNative are checked, each with its own class-not-found message.
        // The first missing one ends the load.
        if (ClassUtils.isClassMissing("com.bytedance.sdk.openadsdk.TTAdManager")) {
            String message = ErrorMessages.loadFailedMessage("Reward Video",
                    ErrorMessages.classNotFoundMessage("com.bytedance.sdk.openadsdk.TTAdManager"));
            callback.onAdError(message);
            return;
        }
        if (ClassUtils.isClassMissing("com.bytedance.sdk.openadsdk.TTAdNative")) {
            String message = ErrorMessages.loadFailedMessage("Reward Video",
                    ErrorMessages.classNotFoundMessage("com.bytedance.sdk.openadsdk.TTAdNative"));
            callback.onAdError(message);
            return;
        }
        AdPlatformLauncher.launch("5", new InitCallback() {
            @Override
            public void onSuccess() {
                initAdNative();
            }

            @Override
            public void onFailure() {
                callback.onAdError("TOUTIAO Channel SDK Init failed");
            }
        });
    }


    private void initAdNative() {
        // adNative is recreated on every successful launch, and the later reload after close
        // reuses this instance.
        adNative = TTAdSdk.getAdManager().createAdNative(activity);
        loadTtAd(adConfig);
    }

    /**
     * adConfig is taken as a parameter so the close runnable can reload with the config captured
     * by the load listener rather than the field.
     */
    private void loadTtAd(final AdConfig adConfig) {
        Logger.info(TAG, "load unityId = " + adConfig.unitId);
        // Express size 500 by 500, image size 1080 by 1920 and the user id are fixed. Only the
        // code id comes from the config.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adConfig.unitId) // 广告位ID
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(500, 500)
                .setImageAcceptedSize(1080, 1920)
                .setUserID("user123")
                .build();

        adNative.loadRewardVideoAd(adSlot, new ToutiaoLoadListener(this, adConfig));
    }

    @Override
    public void show(Activity activity, AdConfig adConfig) {
        // ttRewardAd is not cleared on close. It is replaced only when a reload's
        // onRewardVideoAdLoad fires.
        if (ttRewardAd != null) {
            ttRewardAd.showRewardVideoAd(activity);
        } else {
            String message = ErrorMessages.loadFailedMessage("Reward Video", "AD not ready now!");
            callback.onAdError(message);
        }
    }

    static class ToutiaoLoadListener implements TTAdNative.RewardVideoAdListener {
        final ToutiaoRewardVideo rewardVideo;
        final AdConfig adConfig;

        ToutiaoLoadListener(ToutiaoRewardVideo rewardVideo, AdConfig adConfig) {
            this.rewardVideo = rewardVideo;
            this.adConfig = adConfig;
        }

        @Override
        public void onError(int code, String msg) {
            String message = ErrorMessages.loadFailedMessage("Reward Video", code, msg);
            Logger.info(TAG, message);
            rewardVideo.callback.onAdError(message);
        }

        @Override
        public void onRewardVideoCached() {
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
            // The ad is stored and wired to the interaction listener on load, but the caller hears
            // of it only through the cached callback below.
            rewardVideo.ttRewardAd = ad;
            rewardVideo.ttRewardAd.setRewardAdInteractionListener(new ToutiaoInteractionListener(this));
        }

        @Override
        public void onRewardVideoCached(TTRewardVideoAd ad) {
            // Only the overload that receives the ad reports cached; the no-argument one does
            // nothing.
            rewardVideo.callback.onVideoCached();
        }
    }

    static class ToutiaoInteractionListener implements TTRewardVideoAd.RewardAdInteractionListener {

        final ToutiaoLoadListener loadListener;

        ToutiaoInteractionListener(ToutiaoLoadListener loadListener) {
            this.loadListener = loadListener;
        }

        @Override
        public void onAdShow() {
            loadListener.rewardVideo.callback.onAdShow();
        }

        @Override
        public void onAdVideoBarClick() {
            loadListener.rewardVideo.callback.onAdClick();
        }

        @Override
        public void onAdClose() {
            loadListener.rewardVideo.callback.onAdClose();
            // The reload is posted to the main thread after the close is dispatched.
            MainThread.post(new ToutiaoCloseRunnable(this));
        }

        @Override
        public void onVideoComplete() {
        }

        @Override
        public void onVideoError() {
            String message = ErrorMessages.loadFailedMessage("Reward Video", "Video Error");
            Logger.info(TAG, message);
            loadListener.rewardVideo.callback.onAdError(message);
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
        }

        /**
         * Completion is reported whenever the reward arrives, without checking isRewardValid or
         * rewardType.
         */
        @Override
        public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
            loadListener.rewardVideo.callback.onVideoAdComplete();
        }

        @Override
        public void onSkippedVideo() {
        }
    }

    static class ToutiaoCloseRunnable implements Runnable {

        final ToutiaoInteractionListener interactionListener;

        ToutiaoCloseRunnable(ToutiaoInteractionListener interactionListener) {
            this.interactionListener = interactionListener;
        }

        @Override
        public void run() {
            // Reloads through the same channel, reaching loadTtAd with the original AdConfig via
            // both stored references.
            interactionListener.loadListener.rewardVideo.loadTtAd(interactionListener.loadListener.adConfig);
        }
    }
}
