/*
 * The events a reward video reports to its caller, from an error or caching through to completion.
 */
package app.sdk.callback;

public interface AdCallback {
    void onAdError(String message);

    void onVideoCached();

    void onAdClick();

    void onAdShow();

    void onAdClose();

    void onVideoAdComplete();
}
