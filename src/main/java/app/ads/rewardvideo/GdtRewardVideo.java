/*
 * Loads and shows a GDT reward video, acting as its own SDK listener. doLoad checks the SDK class
 * and launches platform "1", then loadGdtAd builds and loads the ad. SDK events are translated
 * into dispatcher calls: exposure becomes onAdShow and the reward becomes onVideoAdComplete.
 * Closing the ad schedules a reload of the same ad object on the main thread, so a later show has
 * fresh material.
 */
package app.ads.rewardvideo;

import android.app.Activity;

import app.sdk.config.AdConfig;
import app.sdk.init.AdPlatformLauncher;
import app.sdk.init.callback.InitCallback;
import app.sdk.message.ErrorMessages;
import app.base.util.ClassUtils;
import app.base.util.Logger;
import app.sdk.util.MainThread;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class GdtRewardVideo extends AbstractRewardVideo implements RewardVideoADListener {

    private static final String TAG = "GdtRewardVideo";
    private RewardVideoAD gdtRewardAd;

    @Override
    protected void doLoad() {
        if(ClassUtils.isClassMissing("com.qq.e.ads.rewardvideo.RewardVideoAD")){
            String message = ErrorMessages.loadFailedMessage("Reward Video",
                    ErrorMessages.classNotFoundMessage("com.qq.e.ads.rewardvideo.RewardVideoAD"));
            callback.onAdError(message);
            return;
        }

        AdPlatformLauncher.launch("1", new InitCallback() {
            @Override
            public void onSuccess() {
                loadGdtAd();
            }

            @Override
            public void onFailure() {
                callback.onAdError("GDT Channel SDK Init failed");
            }
        });
    }

    private void loadGdtAd() {
        Logger.info(TAG, "load unityId = " + adConfig.unitId);
        // Passing this makes this class receive every SDK callback below.
        gdtRewardAd = new RewardVideoAD(activity, adConfig.unitId, this);
        gdtRewardAd.loadAD();
    }

    @Override
    public void show(Activity activity, AdConfig adConfig) {
        // There are three cases. An ad never loaded reports not ready. A valid ad is shown once.
        // An invalid ad reports that its material is not cached. A valid ad for which hasShown is
        // already true reports nothing at all.
        if (gdtRewardAd == null) {
            String message = ErrorMessages.loadFailedMessage("Reward Video", "AD not ready now!");
            callback.onAdError(message);
        } else if (gdtRewardAd.isValid()) {
            if (!gdtRewardAd.hasShown()) {
                gdtRewardAd.showAD(activity);
            }
        } else {
            String message = ErrorMessages.loadFailedMessage("Reward Video", "广告素材未缓存成功！");
            callback.onAdError(message);
        }
    }

    @Override
    public void onADLoad() {
    }

    @Override
    public void onVideoCached() {
        callback.onVideoCached();
    }

    @Override
    public void onADShow() {
    }

    /**
     * The caller sees the ad as shown on exposure, not on onADShow.
     */
    @Override
    public void onADExpose() {
        callback.onAdShow();
    }

    @Override
    public void onReward(Map<String, Object> map) {
        callback.onVideoAdComplete();
    }

    @Override
    public void onADClick() {
        callback.onAdClick();
    }

    @Override
    public void onVideoComplete() {
    }

    @Override
    public void onADClose() {
        callback.onAdClose();
        // The reload is posted rather than run inline, so it happens on the main thread after the
        // close has been handed to the dispatcher.
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (gdtRewardAd != null) {
                    gdtRewardAd.loadAD();
                }
            }
        });
    }

    @Override
    public void onError(AdError error) {
        // A null error still fails the load, with a fixed no-fill message.
        if (error != null) {
            String msg = ErrorMessages.loadFailedMessage("Reward Video", error.getErrorCode(), error.getErrorMsg());
            Logger.info(TAG, msg);
            callback.onAdError(msg);
            return;
        }
        callback.onAdError("no ad filling");
    }
}
