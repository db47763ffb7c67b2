/*
 * Neither method carries a reason, so a failed init gives no detail.
 */
package app.sdk.listener;

/**
 * Outcome of SdkInitializer.init: whether the ad configuration has loaded. Called on the main thread.
 */
public interface InitListener {
    void onInitSuccess();

    void onInitFailed();
}
