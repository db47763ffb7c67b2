/*
 * Builds a face-detection request from the SDK's device parameters plus the app target, the user's
 * order and the current time in milliseconds. HttpRequest sends it and delivers the parsed
 * FaceDetectResult to the callback.
 */
package cn.m4399.operate;

import cn.m4399.operate.provider.SdkContext;
import cn.m4399.operate.support.network.HttpRequest;

public class FaceDetectRequester {

    public void requestFaceDetection(AppTarget target, UserOrder order,
                                     Callback<FaceDetectResult> callback) {
        ParamMap<String, String> params = SdkContext.getInstance().getDeviceParams();
        params.append("platform", String.valueOf(target.platform))
                .append("appid", target.appId)
                .append("group", target.group)
                .append("uid", order.uid)
                .append("orderNo", order.orderNo)
                .append("passthrogh", order.passthrough())
                .append("time", String.valueOf(System.currentTimeMillis()));

        HttpRequest request = HttpRequest.create();
        request.url("https://service.api.example/facedetector/index.html");
        request.params(params);
        request.send(FaceDetectResult.class, callback);
    }
}
