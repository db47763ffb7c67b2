/*
 * Subclasses supply three steps: loadAd asks one SDK for the ad, onLoaded places or shows it, and
 * onClose tears it down. Control runs from load to loadPlatform for a platform, and then to loadAd
 * once AdPlatformLauncher reports that the SDK has started. After that, each nested listener
 * drives onLoaded, onClose or onPlatformFailed. current names the platform being tried, and every
 * failure message is built from it. ad is filled either by the subclass before the request or by a
 * listener once the SDK returns the ad.
 */
package app.sdk.base;

import android.app.Activity;
import android.view.View;

import app.sdk.config.AdConfig;
import app.sdk.config.model.AdPositionConfig;
import app.sdk.config.platform.PlatformNames;
import app.sdk.init.AdPlatformLauncher;
import app.sdk.init.callback.InitCallback;
import app.sdk.listener.AdListener;
import app.sdk.message.ErrorMessages;
import app.sdk.reflect.AdStrategy;

import com.baidu.mobads.sdk.api.AdView;
import com.baidu.mobads.sdk.api.AdViewListener;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import org.json.JSONObject;

import java.util.List;

/**
 * Loads one splash or banner ad of a position, trying its platforms in order as RewardVideoLoader
 * does: each platform's SDK is started through AdPlatformLauncher, then asked for the ad; the error
 * reaches the caller only when every platform has failed. The nested listeners turn each platform
 * SDK's splash and banner events into onLoaded, onClose and the listener's events; a listener class is
 * loaded only once its platform's SDK has started.
 */
public abstract class PlatformAdLoader extends AdStrategy {
    private static final String TAG = "PlatformAdLoader";
    protected final Activity activity;
    protected final AdListener listener;
    /**
     * Read by every failure path, both to name the platform and to hand it to countFailure.
     */
    protected AdConfig current;
    /**
     * The platform's ad object, or for a banner the view to place.
     */
    protected Object ad;

    protected PlatformAdLoader(Activity activity, AdPositionConfig config, AdListener listener) {
        super(config);
        this.activity = activity;
        this.listener = listener;
    }

    public void load() {
        // config is null when no position was found, as with BannerLoader for an unknown adId or
        // before the configuration has loaded.
        if (config == null) {
            listener.onAdError("Can not load ad,please check the posId is correct");
        } else if (hasPlatforms()) {
            tryPlatform(currentIndex);
        } else {
            listener.onAdError("Not found the target ad platform");
        }
    }

    @Override
    protected void loadPlatform(final AdConfig platform) {
        // current must be set before the launch, because a failed SDK start reports through
        // onPlatformFailed, which reads current.
        current = platform;
        AdPlatformLauncher.launch(platform.platformCode, new InitCallback() {
            @Override
            public void onSuccess() {
                // The ad is requested only after the SDK has started.
                loadAd(platform);
            }

            @Override
            public void onFailure() {
                // A failed start goes through the same path as a failed load; the message begins
                // with the display name from PlatformNames.
                onPlatformFailed(PlatformNames.getName(platform.platformCode) + " Channel SDK Init failed");
            }
        });
    }

    /**
     * The current platform failed: the next one is tried, or the caller hears the error once all have.
     */
    protected void onPlatformFailed(String message) {
        // countFailure receives the platform that failed. The listener hears this message only
        // when countFailure returns true; otherwise the message goes no further here.
        if (countFailure(TAG, current, message)) {
            listener.onAdError(message);
        }
    }

    private void onPlatformFailed(int code, String message) {
        // Builds the message from the platform's display name and the SDK's code and text; -1 is
        // passed for failures that carry no code, such as a timeout or an empty fill.
        onPlatformFailed(ErrorMessages.loadFailedMessage(PlatformNames.getName(current.platformCode), code, message));
    }

    /**
     * Asks the platform's SDK for the ad, with this platform's listener.
     */
    protected abstract void loadAd(AdConfig platform);

    /**
     * Called by TtListener and KsListener after they set ad, and by GdtListener and BaiduListener
     * without touching ad.
     */
    protected abstract void onLoaded();

    /**
     * Called for every closing event: dismiss, close, skip, time over, show end and dislike.
     */
    protected abstract void onClose();

    /**
     * One listener serves both com.qq.e interfaces, because a splash load and a banner load report
     * through different methods. onADLoaded and onADReceive both mean ready; onADDismissed and
     * onADClosed both mean closed.
     */
    public class GdtListener implements SplashADListener, UnifiedBannerADListener {
        @Override
        public void onADLoaded(long expireTimestamp) {
            onLoaded();
        }

        @Override
        public void onADReceive() {
            onLoaded();
        }

        @Override
        public void onNoAD(AdError error) {
            // This platform had no ad, so its code and message move the loader on.
            onPlatformFailed(error.getErrorCode(), error.getErrorMsg());
        }

        @Override
        public void onADExposure() {
            listener.onAdShow();
        }

        @Override
        public void onADClicked() {
            listener.onAdClick();
        }

        @Override
        public void onADDismissed() {
            onClose();
        }

        @Override
        public void onADClosed() {
            onClose();
        }

        /**
         * Presentation, countdown ticks and leaving the app aren't passed to the listener.
         */
        @Override
        public void onADPresent() {
        }

        @Override
        public void onADTick(long millisUntilFinished) {
        }

        @Override
        public void onADLeftApplication() {
        }
    }

    /**
     * Serves splash loads and express banner loads of the com.bytedance SDK; onError, onAdShow and
     * onAdClicked are shared by both paths.
     */
    public class TtListener implements TTAdNative.SplashAdListener, TTSplashAd.AdInteractionListener,
            TTAdNative.NativeExpressAdListener, TTNativeExpressAd.ExpressAdInteractionListener {
        @Override
        public void onError(int code, String message) {
            onPlatformFailed(code, message);
        }

        @Override
        public void onTimeout() {
            onPlatformFailed(-1, "timeout");
        }

        @Override
        public void onSplashAdLoad(TTSplashAd splashAd) {
            ad = splashAd;
            onLoaded();
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
            // A null or empty list fails this platform instead of throwing on get(0).
            if (ads == null || ads.isEmpty()) {
                onPlatformFailed(-1, "no ad filling");
                return;
            }
            // Only the first ad is used. The interaction listener is set before render because
            // render's outcome arrives through it, as onRenderSuccess or onRenderFail.
            ads.get(0).setExpressInteractionListener(this);
            ads.get(0).render();
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
            // The rendered view, not the ad object, becomes ad, since the banner container adds ad
            // as a View.
            ad = view;
            onLoaded();
        }

        @Override
        public void onRenderFail(View view, String message, int code) {
            onPlatformFailed(code, message);
        }

        @Override
        public void onAdShow(View view, int type) {
            listener.onAdShow();
        }

        @Override
        public void onAdClicked(View view, int type) {
            listener.onAdClick();
        }

        @Override
        public void onAdSkip() {
            // Skipping and running out of time both end the splash.
            onClose();
        }

        @Override
        public void onAdTimeOver() {
            onClose();
        }
    }

    /**
     * Serves splash loads and feed loads of the com.kwad SDK.
     */
    public class KsListener implements KsLoadManager.SplashScreenAdListener, KsSplashScreenAd.SplashScreenAdInteractionListener,
            KsLoadManager.FeedAdListener, KsFeedAd.AdInteractionListener {
        @Override
        public void onError(int code, String message) {
            onPlatformFailed(code, message);
        }

        @Override
        public void onRequestResult(int adNumber) {
        }

        @Override
        public void onSplashScreenAdLoad(KsSplashScreenAd splashAd) {
            ad = splashAd;
            onLoaded();
        }

        @Override
        public void onFeedAdLoad(List<KsFeedAd> ads) {
            if (ads == null || ads.isEmpty()) {
                onPlatformFailed(-1, "no ad filling");
                return;
            }
            ads.get(0).setAdInteractionListener(this);
            // The feed view built for this activity becomes ad; the interaction listener is set
            // first so that its events come back here.
            ad = ads.get(0).getFeedView(activity);
            onLoaded();
        }

        @Override
        public void onAdShowStart() {
            listener.onAdShow();
        }

        @Override
        public void onAdShow() {
            listener.onAdShow();
        }

        @Override
        public void onAdClicked() {
            listener.onAdClick();
        }

        @Override
        public void onAdShowError(int code, String extra) {
            // A show error goes straight to the caller without countFailure, so no other platform
            // is tried for it.
            listener.onAdError(ErrorMessages.loadFailedMessage(PlatformNames.getName(current.platformCode), code, extra));
        }

        @Override
        public void onAdShowEnd() {
            onClose();
        }

        @Override
        public void onSkippedAd() {
            onClose();
        }

        @Override
        public void onDislikeClicked() {
            // Disliking the feed ad closes it, as a skip does.
            onClose();
        }
    }

    /**
     * Serves com.baidu splash ads and AdView banners; each event has a splash form and a banner
     * form that lead to the same action.
     */
    public class BaiduListener implements SplashInteractionListener, AdViewListener {
        @Override
        public void onADLoaded() {
            onLoaded();
        }

        @Override
        public void onAdReady(AdView adView) {
            onLoaded();
        }

        @Override
        public void onAdFailed(String reason) {
            // This SDK gives only a reason, so -1 is the code.
            onPlatformFailed(-1, reason);
        }

        @Override
        public void onAdPresent() {
            listener.onAdShow();
        }

        @Override
        public void onAdShow(JSONObject info) {
            listener.onAdShow();
        }

        @Override
        public void onAdClick() {
            listener.onAdClick();
        }

        @Override
        public void onAdClick(JSONObject info) {
            listener.onAdClick();
        }

        @Override
        public void onAdDismissed() {
            onClose();
        }

        @Override
        public void onAdClose(JSONObject info) {
            onClose();
        }

        /**
         * Switching creatives isn't passed to the listener.
         */
        @Override
        public void onAdSwitch() {
        }
    }
}
