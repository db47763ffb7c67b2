/* Stand-in for the Baidu ad SDK's configuration (com.baidu.mobads.sdk.api.d, with its builder b_2 and listener a_2): init succeeds with a media id. */
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class d {
    private final String appId;
    private final a_2 listener;

    d(String appId, a_2 listener) {
        this.appId = appId;
        this.listener = listener;
    }

    public interface a_2 {
        void success();

        void a();
    }

    /** Starts the SDK; the listener hears the outcome on the main thread. */
    public void a() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (appId == null || appId.isEmpty()) {
                listener.a();
            } else {
                listener.success();
            }
        });
    }

    public static class b_2 {
        private String appId;
        private a_2 listener;

        public b_2 a(String appName) {
            return this;
        }

        public b_2 b(String appId) {
            this.appId = appId;
            return this;
        }

        public b_2 a(f privacy) {
            return this;
        }

        public b_2 a(boolean debug) {
            return this;
        }

        public b_2 c(String value) {
            return this;
        }

        public b_2 a(a_2 listener) {
            this.listener = listener;
            return this;
        }

        public d a(Context context) {
            return new d(appId, listener);
        }
    }
}
