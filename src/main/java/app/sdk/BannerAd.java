/*
 * Forwards a banner request directly to the shared BannerAdManager instance, passing the activity,
 * container, ad id and listener unchanged.
 */
package app.sdk;

import android.app.Activity;
import android.view.ViewGroup;

import app.sdk.banner.BannerAdManager;
import app.sdk.listener.BannerAdListener;

public class BannerAd {
    public void showBanner(Activity activity, ViewGroup viewGroup, String adId, BannerAdListener listener) {
        BannerAdManager.getInstance().show(activity, viewGroup, adId, listener);
    }
}
