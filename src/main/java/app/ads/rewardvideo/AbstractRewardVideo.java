/*
 * Base for each platform's reward-video channel: start wires the caller's callback into the
 * dispatcher and keeps the activity and config that subclasses read. It calls doLoad unless the
 * frequency limit applies.
 */
package app.ads.rewardvideo;

import android.app.Activity;

import app.sdk.base.BaseAdChannel;
import app.sdk.callback.AdCallback;
import app.sdk.config.AdConfig;
import app.sdk.message.ErrorMessages;

public abstract class AbstractRewardVideo extends BaseAdChannel implements RewardVideoChannel {
    protected Activity activity;
    protected AdConfig adConfig;
    protected RewardVideoDispatcher callback = new RewardVideoDispatcher(true);

    @Override
    public void start(Activity activity, AdConfig adConfig, AdCallback callback) {
        this.callback.setListener(callback);
        this.callback.onEvent(adConfig);
        this.adConfig = adConfig;
        this.activity = activity;
        if (isFrequencyLimited(adConfig.frequency)) {
            // This error goes to the raw callback parameter, not the dispatcher, so it is not
            // posted to the main thread.
            callback.onAdError(ErrorMessages.frequencyLimitMessage(adConfig.frequency));
            return;
        }
        doLoad();
    }
    /**
     * 加载广告
     */
    protected abstract void doLoad();
}
