/*
 * Runs a face verification in three steps: check the request, ask FaceDetectRequester for a
 * session, then start FaceVerifySdk with that session's bundle. report() must run first, since
 * start() reads the static target for both the check and the request. Each failure stops the chain
 * and goes to the callback as its own result.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;

import com.tencent.cloud.huiyansdkface.facelight.FaceVerifySdk;

/**
 * Runs a face verification for an order: checks the request, asks the face detector for a session
 * for the reported app target, then hands the session to the face SDK.
 */
class LaunchManager {
    private static AppTarget target;

    static void report(Context context, AppTarget appTarget) {
        target = appTarget;
    }

    static void start(final Activity activity, final UserOrder order, final LaunchCallback callback) {
        // The reported target is the client the verification runs for.
        FvClient client = target == null ? null : new FvClient(target.group, target.platform);
        LoginResult<Void> check = new FaceVerifyValidator().checkRequest(activity, client,
                new FaceVerifyParams(order.uid, order.orderNo));
        // A failed check reaches the callback synchronously, before any request is made.
        if (!check.isSuccess()) {
            callback.onResult(new LoginResult<FaceDetectResult>(check));
            return;
        }

        new FaceDetectRequester().requestFaceDetection(target, order, new Callback<FaceDetectResult>() {
            @Override
            public void onResult(final LoginResult<FaceDetectResult> result) {
                if (!result.isSuccess()) {
                    callback.onResult(result);
                    return;
                }
                FaceVerifySdk.verify(activity, result.getData().toBundle(), new FaceVerifySdk.Listener() {
                    @Override
                    public void onResult(int code, String message) {
                        // Only SDK code 0 counts as success, and the session data is attached
                        // either way.
                        callback.onResult(new LoginResult<>(code, code == 0, message, result.getData()));
                    }
                });
            }
        });
    }
}
