/*
 * Loads a Kuaishou reward video through KsAdSDK after platform "6" is launched. loadKsAd requests
 * ads for a scene built from the numeric unit id. The first ad returned is kept, given an
 * interaction listener, and reported as cached, and show plays it. Interaction events map onto the
 * dispatcher. Dismissing the page starts a fresh load on the main thread, which repeats the cached
 * report.
 */
package app.ads.rewardvideo;

import android.app.Activity;

import app.sdk.config.AdConfig;
import app.sdk.init.AdPlatformLauncher;
import app.sdk.init.callback.InitCallback;
import app.sdk.message.ErrorMessages;
import app.base.util.ClassUtils;
import app.base.util.Logger;
import app.sdk.util.MainThread;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;

import java.util.List;

public class KsRewardVideo extends AbstractRewardVideo {

    private KsRewardVideoAd ksRewardAd;

    @Override
    protected void doLoad() {
        if (ClassUtils.isClassMissing("com.kwad.sdk.api.KsRewardVideoAd")) {
            String message = ErrorMessages.loadFailedMessage("Reward Video",
                    ErrorMessages.classNotFoundMessage("com.kwad.sdk.api.KsRewardVideoAd"));
            callback.onAdError(message);
            return;
        }

        AdPlatformLauncher.launch("6", new InitCallback() {

            @Override
            public void onSuccess() {
                loadKsAd();
            }

            @Override
            public void onFailure() {
                callback.onAdError("KUAISHOU Channel SDK Init failed");
            }
        });

    }

    private void loadKsAd() {
        Logger.info("KsRewardVideoAd", "load unityId = " + adConfig.unitId);

        // The field is cleared first, so show reports not ready while a new load is in flight
        // instead of replaying the dismissed ad.
        ksRewardAd = null;
        // unitId must parse as a decimal long; otherwise Long.parseLong throws
        // NumberFormatException, which this method does not catch.
        KsScene scene = new KsScene.Builder(Long.parseLong(adConfig.unitId)).build();
        KsLoadManager loadManager = KsAdSDK.getLoadManager();
        loadManager.loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {

            @Override
            public void onRewardVideoResult(List<KsRewardVideoAd> list) {
            }

            @Override
            public void onRewardVideoAdLoad(List<KsRewardVideoAd> list) {
                // A null or empty list ends the load with no callback at all. With several ads,
                // only index 0 is used.
                if (list != null && list.size() > 0) {
                    ksRewardAd = list.get(0);
                    showKsAd();
                }
            }

            @Override
            public void onError(int code, String msg) {
                String message = ErrorMessages.loadFailedMessage("Reward Video", code, msg);
                callback.onAdError(message);
            }
        });
    }

    private void showKsAd() {
        // A disabled ad gets no listener and no cached report, so the caller hears nothing for
        // this load.
        if (ksRewardAd != null && ksRewardAd.isAdEnable()) {
            ksRewardAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {

                @Override
                public void onPageDismiss() {
                    callback.onAdClose();
                    // Reloading after close keeps an ad ready. loadKsAd clears ksRewardAd before
                    // requesting again.
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            loadKsAd();
                        }
                    });
                }

                @Override
                public void onVideoPlayError(int code, int extra) {
                    // extra is an int, so it is turned into text to fit the code-and-message form
                    // of loadFailedMessage.
                    String message = ErrorMessages.loadFailedMessage("Reward Video", code, String.valueOf(extra));
                    callback.onAdError(message);
                }

                @Override
                public void onVideoPlayStart() {
                    callback.onAdShow();
                }

                @Override
                public void onVideoPlayEnd() {
                    // The caller receives completion at video end, not on onRewardVerify.
                    callback.onVideoAdComplete();
                }

                @Override
                public void onRewardVerify() {
                }

                @Override
                public void onVideoSkipToEnd(long time) {
                }

                @Override
                public void onAdClicked() {
                    callback.onAdClick();
                }

                @Override
                public void onRewardStepVerify(int playDuration, int totalDuration) {
                }

                @Override
                public void onExtraRewardVerify(int extraRewardType) {
                }
            });
            // The cached report is sent only after the listener is attached, so show never plays
            // an ad without event routing.
            callback.onVideoCached();
        }
    }

    @Override
    public void show(Activity activity, AdConfig adConfig) {
        if (ksRewardAd != null && ksRewardAd.isAdEnable()) {
            ksRewardAd.showRewardVideoAd(activity, null);
        } else {
            // This message is passed as is, not wrapped by loadFailedMessage.
            callback.onAdError("AD not ready now!");
        }
    }
}
