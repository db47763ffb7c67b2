/*
 * Only onAdError carries data, a message string; the other events carry nothing.
 */
package app.sdk.listener;

/**
 * Events common to splash and banner ads. Called on the main thread.
 */
public interface AdListener {
    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onAdError(String message);
}
