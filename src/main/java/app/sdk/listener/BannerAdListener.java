package app.sdk.listener;

public interface BannerAdListener {
    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onAdError(String message);
}
