/* Stand-in for the Baidu ad SDK's splash listener (com.baidu.mobads.sdk.api.SplashInteractionListener). */
package com.baidu.mobads.sdk.api;

public interface SplashInteractionListener {
    void onADLoaded();

    void onAdFailed(String message);

    void onAdPresent();

    void onAdClick();

    void onAdDismissed();
}
