/*
 * Adds onAdLoaded, which SplashAdManager calls once a splash becomes ready to show.
 */
package app.sdk.listener;

public interface SplashAdListener extends AdListener {
    void onAdLoaded();
}
