/* Stand-in for the Pangle ad SDK's entry point (com.bytedance.sdk.openadsdk.TTAdSdk): start succeeds once init has been given an app id. Callbacks on the main thread. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();
    private static volatile TTAdConfig config;

    public interface Callback {
        void success();

        void fail(int code, String message);
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static void start(final Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (config == null || config.appId == null || config.appId.isEmpty()) {
                callback.fail(4000, "init first with an app id");
            } else {
                callback.success();
            }
        });
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
