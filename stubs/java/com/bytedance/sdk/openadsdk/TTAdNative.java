/*
 * Stand-in for the Pangle ad SDK's ad loader (com.bytedance.sdk.openadsdk.TTAdNative): each load
 * delivers an ad for the slot's code id, or an error for a slot without one. Callbacks on the main thread.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class TTAdNative {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public void loadRewardVideoAd(AdSlot slot, final RewardVideoAdListener listener) {
        main.post(() -> {
            if (missingCode(slot)) {
                listener.onError(40006, "code id is empty");
                return;
            }
            TTRewardVideoAd ad = new TTRewardVideoAd();
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached();
            listener.onRewardVideoCached(ad);
        });
    }

    /**
     * The timeout is ignored and onTimeout never fires here. Pangle calls onTimeout when the
     * splash load runs past the timeout.
     */
    public void loadSplashAd(AdSlot slot, final SplashAdListener listener, int timeout) {
        main.post(() -> {
            if (missingCode(slot)) {
                listener.onError(40006, "code id is empty");
            } else {
                listener.onSplashAdLoad(new TTSplashAd(context));
            }
        });
    }

    public void loadBannerExpressAd(AdSlot slot, final NativeExpressAdListener listener) {
        main.post(() -> {
            if (missingCode(slot)) {
                listener.onError(40006, "code id is empty");
            } else {
                listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(context)));
            }
        });
    }

    private static boolean missingCode(AdSlot slot) {
        return slot.codeId == null || slot.codeId.isEmpty();
    }
}
