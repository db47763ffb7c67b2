/*
 * Each show call builds a fresh BannerLoader, so nothing is kept between calls. The loader looks
 * up the adId's position in ConfigLoader and tries its platforms through PlatformAdLoader. It asks
 * each platform for a banner whose listener ends in onLoaded, which swaps the container's content
 * for the ad view.
 */
package app.sdk.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import app.sdk.base.PlatformAdLoader;
import app.sdk.config.AdConfig;
import app.sdk.config.loader.ConfigLoader;
import app.sdk.listener.BannerAdListener;

import com.baidu.mobads.sdk.api.AdView;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsScene;
import com.qq.e.ads.banner2.UnifiedBannerView;

/**
 * Loads a banner for an adId and, once a platform delivers it, puts it in place of the container's
 * children.
 */
public class BannerAdManager {
    private static final BannerAdManager INSTANCE = new BannerAdManager();

    private BannerAdManager() {
    }

    public static BannerAdManager getInstance() {
        return INSTANCE;
    }

    public void show(Activity activity, ViewGroup container, String adId, BannerAdListener listener) {
        new BannerLoader(activity, container, adId, listener).load();
    }

    static class BannerLoader extends PlatformAdLoader {
        private final ViewGroup container;

        BannerLoader(Activity activity, ViewGroup container, String adId, BannerAdListener listener) {
            // An adId with no loaded position gives a null config, which load reports as an error.
            super(activity, ConfigLoader.getPositionConfig(adId), listener);
            this.container = container;
        }

        @Override
        protected void loadAd(AdConfig platform) {
            switch (platform.platformCode) {
                case "1":
                    // ad is set before loadAD because onADReceive calls onLoaded, which adds ad to
                    // the container.
                    UnifiedBannerView gdtView = new UnifiedBannerView(activity, platform.unitId, new GdtListener());
                    ad = gdtView;
                    gdtView.loadAD();
                    break;
                case "5":
                    // The express banner is requested at 600 by 90; ad is filled later, by
                    // TtListener.onRenderSuccess, with the rendered view.
                    AdSlot slot = new AdSlot.Builder().setCodeId(platform.unitId).setExpressViewAcceptedSize(600, 90).build();
                    TTAdSdk.getAdManager().createAdNative(activity).loadBannerExpressAd(slot, new TtListener());
                    break;
                case "6":
                    // The unit id must be numeric, since Long.parseLong throws
                    // NumberFormatException otherwise.
                    KsAdSDK.getLoadManager().loadConfigFeedAd(new KsScene.Builder(Long.parseLong(platform.unitId)).build(), new KsListener());
                    break;
                case "7":
                    AdView baiduView = new AdView(activity, platform.unitId);
                    ad = baiduView;
                    baiduView.setListener(new BaiduListener());
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onLoaded() {
            container.removeAllViews();
            // ad must be a View: the banner view for "1" and "7", and the rendered or feed view
            // for "5" and "6".
            container.addView((View) ad);
        }

        @Override
        protected void onClose() {
            container.removeView((View) ad);
            listener.onAdClose();
        }
    }
}
