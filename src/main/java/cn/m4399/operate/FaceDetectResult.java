/*
 * Parses the face detector's reply into the five session fields and repacks them into a Bundle
 * under the same snake_case keys, which LaunchManager passes to the face SDK.
 */
package cn.m4399.operate;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * The face-verify session the face detector opens for an order; the face SDK is started with it.
 */
public class FaceDetectResult implements ResponseParser {
    public String faceId;
    public String orderNo;
    public String userId;
    public String nonce;
    public String sign;

    @Override
    public boolean isSuccess(int httpStatus, JSONObject body) {
        // The HTTP status and the body's own code must both be 200; a body without code reads as 0
        // and fails.
        return httpStatus == 200 && body.optInt("code") == 200;
    }

    @Override
    public void parse(JSONObject json) {
        faceId = json.optString("face_id");
        orderNo = json.optString("order_no");
        userId = json.optString("user_id");
        nonce = json.optString("nonce");
        sign = json.optString("sign");
    }

    Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("face_id", faceId);
        bundle.putString("order_no", orderNo);
        bundle.putString("user_id", userId);
        bundle.putString("nonce", nonce);
        bundle.putString("sign", sign);
        return bundle;
    }
}
