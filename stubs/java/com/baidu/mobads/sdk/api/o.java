/*
 * Stand-in for the Baidu ad SDK's reward video (com.baidu.mobads.sdk.api.o, with its listener a_2):
 * a() loads a video for the unit id, b() plays it; the listener the code implements hears only load
 * failures (an empty unit id, or a show before a load), on the main thread.
 */
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class o {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String unitId;
    private final a_2 listener;
    private boolean loaded;

    public interface a_2 {
        void a(String errMsg);
    }

    public o(Context context, String unitId, a_2 listener) {
        this.unitId = unitId;
        this.listener = listener;
    }

    public void a(int downloadPolicy) {
    }

    public void a(n request) {
    }

    public void a() {
        main.post(() -> {
            loaded = unitId != null && !unitId.isEmpty();
            if (!loaded) {
                listener.a("ad place id is empty");
            }
        });
    }

    public void b() {
        if (!loaded) {
            main.post(() -> listener.a("no ad loaded"));
        }
    }
}
