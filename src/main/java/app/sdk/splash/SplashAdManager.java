/*
 * Keeps one SplashLoader per adId in a shared map: load creates it and starts the platform
 * request, and isReady and show look it up by the same string key. Each loader branches on
 * platformCode twice, first in loadAd to fetch the ad and later in show to place it in a
 * full-screen container. onLoaded sets ready and notifies the listener, and onClose detaches that
 * container. A loader leaves the map when shown, so each loaded splash shows at most once and a
 * new load is needed before the next show.
 */
package app.sdk.splash;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.sdk.base.PlatformAdLoader;
import app.sdk.config.AdConfig;
import app.sdk.config.loader.ConfigLoader;
import app.sdk.listener.SplashAdListener;

import com.baidu.mobads.sdk.api.SplashAd;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.qq.e.ads.splash.SplashAD;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads a splash per adId and shows it full screen over the activity's content.
 */
public class SplashAdManager {
    private static final SplashAdManager INSTANCE = new SplashAdManager();

    /**
     * Every method keys by String.valueOf(adId), so a null adId maps to the key "null" and calls
     * with null still find each other.
     */
    private final Map<String, SplashLoader> loaders = new ConcurrentHashMap<>();

    private SplashAdManager() {
    }

    public static SplashAdManager getInstance() {
        return INSTANCE;
    }

    public void load(Activity activity, String adId, SplashAdListener listener) {
        SplashLoader loader = new SplashLoader(activity, adId, listener);
        // A second load for the same adId replaces the earlier loader; the earlier one keeps
        // running but can no longer be shown through this manager.
        loaders.put(String.valueOf(adId), loader);
        loader.load();
    }

    /**
     * True once a splash for adId has loaded and hasn't been shown yet.
     */
    public boolean isReady(String adId) {
        SplashLoader loader = loaders.get(String.valueOf(adId));
        return loader != null && loader.ready;
    }

    public void show(Activity activity, String adId) {
        SplashLoader loader = loaders.get(String.valueOf(adId));
        if (loader == null) {
            return;
        }
        // Not ready: report through the listener but keep the loader, so a show after onAdLoaded
        // still works.
        if (!loader.ready) {
            loader.splashListener.onAdError("AD not ready now!");
            return;
        }
        // Removing before showing makes isReady false and turns a repeated show into a silent
        // no-op.
        loaders.remove(String.valueOf(adId));
        loader.ready = false;
        // addContentView layers the new match-parent container over the activity's existing
        // content instead of replacing it.
        FrameLayout container = new FrameLayout(activity);
        activity.addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loader.show(container);
    }

    static class SplashLoader extends PlatformAdLoader {
        final SplashAdListener splashListener;
        /**
         * Set by onLoaded and cleared by show; volatile so isReady on another thread sees the
         * change.
         */
        volatile boolean ready;
        /**
         * The view the ad was placed in, which onClose detaches; null until show runs.
         */
        private ViewGroup container;

        SplashLoader(Activity activity, String adId, SplashAdListener listener) {
            super(activity, ConfigLoader.getPositionConfig(adId), listener);
            this.splashListener = listener;
        }

        @Override
        protected void loadAd(AdConfig platform) {
            // Each branch creates the ad object of one platform SDK; codes other than 1, 5, 6 and
            // 7 start no request here.
            switch (platform.platformCode) {
                case "1":
                    SplashAD gdtAd = new SplashAD(activity, platform.unitId, new GdtListener(), 0);
                    ad = gdtAd;
                    // fetchAdOnly loads without displaying; the showAd call in show displays the
                    // fetched ad later.
                    gdtAd.fetchAdOnly();
                    break;
                case "5":
                    // Asks for artwork sized 1080x1920 for this slot.
                    AdSlot slot = new AdSlot.Builder().setCodeId(platform.unitId).setImageAcceptedSize(1080, 1920).build();
                    TTAdSdk.getAdManager().createAdNative(activity).loadSplashAd(slot, new TtListener(), 3000);
                    break;
                case "6":
                    // The unit id must be numeric here; a non-numeric id makes Long.parseLong
                    // throw NumberFormatException.
                    KsAdSDK.getLoadManager().loadSplashScreenAd(new KsScene.Builder(Long.parseLong(platform.unitId)).build(), new KsListener());
                    break;
                case "7":
                    SplashAd baiduAd = new SplashAd(activity, platform.unitId, new BaiduListener());
                    ad = baiduAd;
                    baiduAd.load();
                    break;
                default:
                    break;
            }
        }

        void show(ViewGroup container) {
            this.container = container;
            // Must take the same branch as loadAd, since each case casts ad to the type that
            // branch produced.
            switch (current.platformCode) {
                case "1":
                    ((SplashAD) ad).showAd(container);
                    break;
                case "5":
                    TTSplashAd ttAd = (TTSplashAd) ad;
                    ttAd.setSplashInteractionListener(new TtListener());
                    container.addView(ttAd.getSplashView());
                    break;
                case "6":
                    container.addView(((KsSplashScreenAd) ad).getView(activity, new KsListener()));
                    break;
                case "7":
                    ((SplashAd) ad).show(container);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onLoaded() {
            // ready is set before onAdLoaded, so a listener that calls show from inside the
            // callback passes the ready check.
            ready = true;
            splashListener.onAdLoaded();
        }

        @Override
        protected void onClose() {
            // The parent check skips removal when show never ran or the container is already
            // detached.
            if (container != null && container.getParent() instanceof ViewGroup) {
                ((ViewGroup) container.getParent()).removeView(container);
            }
            listener.onAdClose();
        }
    }
}
