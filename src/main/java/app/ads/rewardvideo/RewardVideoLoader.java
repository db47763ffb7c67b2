/*
 * Drives one reward-video ad position across its configured platforms, using AdStrategy's
 * ordering. load validates the config and tries the platform at currentIndex. loadPlatform builds
 * that platform's channel through the factory and starts it with an adapter callback. The adapter
 * feeds the dispatcher and the strategy's pause, resume and failure counting. show hands the
 * current channel and its config to the channel's own show.
 */
package app.ads.rewardvideo;

import android.app.Activity;

import app.sdk.callback.AdCallback;
import app.sdk.config.AdConfig;
import app.sdk.config.model.AdPositionConfig;
import app.sdk.message.ErrorMessages;
import app.sdk.reflect.AdStrategy;
import app.sdk.util.AdReporter;

import java.lang.ref.WeakReference;

public class RewardVideoLoader extends AdStrategy {
    private static final String TAG = "RewardVideoLoader";
    private RewardVideoDispatcher listener;
    protected RewardVideoChannel channelAd;
    private AdConfig adConfig;
    /**
     * The activity is held weakly so the loader does not keep it alive. A collected activity makes
     * loadPlatform report an error.
     */
    private WeakReference<Activity> activityRef;

    public RewardVideoLoader(AdPositionConfig adRequest) {
        super(adRequest);
    }

    /**
     * Requires load to have run first, since listener is only created there.
     */
    public void show(Activity activity) {
        if (channelAd != null) {
            channelAd.show(activity, adConfig);
        } else {
            listener.onAdError("AD not ready now!");
        }
    }

    public void load(Activity activity, AdCallback callback) {
        activityRef = new WeakReference<>(activity);

        // The dispatcher is created before the config check, so even that failure reaches the
        // caller on the main thread.
        listener = new RewardVideoDispatcher();
        listener.setListener(callback);
        if (config == null) {
            String message = "Can not load ad,please check the posId is correct";
            listener.onAdError(message);
            return;
        }
        if (hasPlatforms()) {
            tryPlatform(currentIndex);
        } else {
            String message = "Not found the target ad platform";
            listener.onAdError(message);
        }
    }

    @Override
    protected void loadPlatform(final AdConfig platformConfig) {
        // channelAd and adConfig are overwritten for each platform tried, so show targets the most
        // recent one.
        listener.onEvent(platformConfig);
        adConfig = platformConfig;
        channelAd = RewardVideoChannelFactory.getInstance().createChannelAd(platformConfig);
        if (channelAd == null) {
            listener.onAdError(ErrorMessages.platformNotFoundMessage(platformConfig.platformCode));
            return;
        }

        if (activityRef != null && activityRef.get() != null) {
            Activity activity = activityRef.get();

            channelAd.start(activity, platformConfig, new AdCallback() {

                @Override
                public void onAdError(String message) {
                    // resume runs before countFailure. The error only reaches the caller when
                    // countFailure returns true.
                    resume();
                    if (countFailure(TAG, platformConfig, message)) {
                        listener.onAdError(message);
                    }
                }

                @Override
                public void onVideoCached() {
                    // A cached ad pauses the strategy and resets pendingIndex to 0 before the load
                    // is reported.
                    pause();
                    listener.onVideoCached();
                    pendingIndex = 0;
                    AdReporter.report(TAG, platformConfig);
                }


                @Override
                public void onAdClick() {
                    listener.onAdClick();
                }

                @Override
                public void onAdShow() {
                    listener.onAdShow();
                }

                @Override
                public void onAdClose() {
                    resume();
                    listener.onAdClose();
                }

                @Override
                public void onVideoAdComplete() {
                    listener.onVideoAdComplete();
                }
            });
        } else {
            listener.onAdError("The parameter cannot be null");
        }
    }
}
