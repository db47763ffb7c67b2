/*
 * Stand-in for the face-verification SDK behind cn.m4399.operate.LaunchManager. There is no camera
 * here: it checks the session the face detector opened (face id, order, user, nonce, sign) and
 * answers on the main thread: code 0 for a complete session, as the SDK answers a passed check,
 * code 1 naming the first missing key otherwise.
 */
package com.tencent.cloud.huiyansdkface.facelight;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class FaceVerifySdk {
    public interface Listener {
        void onResult(int code, String message);
    }

    private static final String[] SESSION_KEYS = {"face_id", "order_no", "user_id", "nonce", "sign"};

    private FaceVerifySdk() {
    }

    public static void verify(Activity activity, Bundle session, final Listener listener) {
        String missing = null;
        for (String key : SESSION_KEYS) {
            if (TextUtils.isEmpty(session.getString(key))) {
                missing = key;
                break;
            }
        }
        final int code = missing == null ? 0 : 1;
        final String message = missing == null ? "passed" : "session lacks " + missing;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(code, message);
            }
        });
    }
}
