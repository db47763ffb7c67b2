package app.sdk.listener;

public interface SplashAdListener {
    void onAdLoaded();

    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onAdError(String message);
}
