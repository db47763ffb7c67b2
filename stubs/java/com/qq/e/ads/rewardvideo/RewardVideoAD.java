/*
 * Stand-in for the GDT ad SDK's reward video (com.qq.e.ads.rewardvideo.RewardVideoAD): a load delivers
 * a cached video for the unit id; showing plays it through (show, exposure, reward, complete, close).
 * Events arrive on the main thread.
 */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class RewardVideoAD {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String posId;
    private final RewardVideoADListener listener;
    private boolean loaded;
    private boolean shown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        main.post(() -> {
            loaded = true;
            shown = false;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    /**
     * In this stub isValid only says that a load has finished and never expires, whereas the real
     * SDK's check also takes the ad's expiry time into account.
     */
    public boolean isValid() {
        return loaded;
    }

    public boolean hasShown() {
        return shown;
    }

    public void showAD(Activity activity) {
        shown = true;
        main.post(() -> {
            listener.onADShow();
            listener.onADExpose();
            listener.onVideoComplete();
            listener.onReward(Collections.<String, Object>singletonMap("transId", posId + "-" + System.nanoTime()));
            listener.onADClose();
        });
    }
}
