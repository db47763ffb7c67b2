/*
 * One platform's reward video, driven with an AdConfig: start with the AdCallback, then show.
 */
package app.ads.rewardvideo;

import android.app.Activity;

import app.sdk.callback.AdCallback;
import app.sdk.config.AdConfig;

public interface RewardVideoChannel {
    void start(Activity activity, AdConfig adConfig, AdCallback callback);

    void show(Activity activity, AdConfig adConfig);
}
