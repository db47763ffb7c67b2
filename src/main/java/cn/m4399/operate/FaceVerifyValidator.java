/*
 * Checks a face-verify request before it starts. The first failed check returns code 411 with a
 * message; if every check passes, the shared success result is returned. checkRequest checks the
 * activity, hands the client and user checks to checkClient, then checks the order number.
 * checkClient can also be called on its own.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.text.TextUtils;

class FaceVerifyValidator {

    private LoginResult<Void> failure(String message) {
        return new LoginResult<>(
                411,
                false,
                message
        );
    }

    public LoginResult<Void> checkRequest(
            Activity activity, FvClient client, FaceVerifyParams request) {
        if (!AppEnvironment.isAlive(activity)) {
            return failure("Activity not valid");
        }

        // A client failure is returned unchanged, so the caller sees checkClient's own message
        // rather than a new one.
        LoginResult<Void> clientCheckResult = checkClient(client, request.userId);
        if (!clientCheckResult.isSuccess()) {
            return clientCheckResult;
        }

        if (TextUtils.isEmpty(request.orderNumber)) {
            return failure("Face Verify order number not provided");
        }

        return LoginResult.SUCCESS;
    }

    public LoginResult<Void> checkClient(FvClient client, String uid) {
        // Checks run in this order and stop at the first failure; a null client is caught before
        // its id or bsType is read.
        if (AppContext.getContext() == null) {
            return failure("Face Verify SDK not initialized");
        }

        if (client == null) {
            return failure("FvClient not provided");
        }
        if (TextUtils.isEmpty(client.id)) {
            return failure("FvClient.id not provided");
        }
        if (TextUtils.isEmpty(client.bsType)) {
            return failure("FvClient.bsType not provided");
        }

        if (TextUtils.isEmpty(uid)) {
            return failure("Platform user id not provided");
        }

        return LoginResult.SUCCESS;
    }

}
