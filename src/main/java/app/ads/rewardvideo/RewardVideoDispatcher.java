/*
 * Relays reward-video events to a caller's AdCallback. Each method logs under one tag on the
 * calling thread, then posts the delegate call to the main thread. The delegate is read when the
 * posted task runs, so events whose task runs before setListener, or with a null delegate, are
 * dropped silently. The class also tracks whether the last video completed.
 */
package app.ads.rewardvideo;

import app.sdk.callback.AdCallback;
import app.sdk.reflect.AdEventListener;
import app.base.util.Logger;
import app.sdk.util.MainThread;

import java.util.concurrent.atomic.AtomicBoolean;

public class RewardVideoDispatcher extends AdEventListener implements AdCallback {
    private AdCallback delegate;
    /**
     * Set true in onVideoAdComplete and back to false in onAdClose, before the delegate is
     * notified in both cases. A close after completion therefore leaves it false.
     */
    protected AtomicBoolean complete = new AtomicBoolean(false);

    public RewardVideoDispatcher() {
    }

    /**
     * always is passed straight to AdEventListener. AbstractRewardVideo uses true here, while
     * RewardVideoLoader uses the no-argument form.
     */
    public RewardVideoDispatcher(boolean always) {
        super(always);
    }

    /**
     * The delegate may be replaced at any time. Tasks already posted use whichever delegate is set
     * when they run.
     */
    public void setListener(AdCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onAdError(final String message) {
        Logger.info("adsdk-reward-video", message);
        // message is final so the posted task can capture it.
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onAdError(message);
                }
            }
        });
    }

    @Override
    public void onAdClick() {
        Logger.info("adsdk-reward-video", "video ad clicked");
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onAdClick();
                }
            }
        });

    }

    @Override
    public void onAdShow() {
        Logger.info("adsdk-reward-video", "video ad show");
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onAdShow();
                }
            }
        });

    }

    @Override
    public void onVideoCached() {
        Logger.info("adsdk-reward-video", "video ad loaded");
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onVideoCached();
                }
            }
        });
    }

    @Override
    public void onAdClose() {
        Logger.info("adsdk-reward-video", "video ad closed");
        complete.set(false);
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onAdClose();
                }
            }
        });
    }

    @Override
    public void onVideoAdComplete() {
        Logger.info("adsdk-reward-video", "video ad complete");
        complete.set(true);
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onVideoAdComplete();
                }
            }
        });
    }

}
