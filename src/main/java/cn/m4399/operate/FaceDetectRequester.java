package cn.m4399.operate;

import cn.m4399.operate.support.network.HttpRequest;

public class FaceDetectRequester {

    public void requestFaceDetection(AppTarget target, UserOrder extension,
                                     Callback<FaceDetectResult> callback) {
        Model.ParamMap<String, String> params = RequestParams.instance().newParams();
        params.put("platform", String.valueOf(target.platform))
                .put("appid", target.appId)
                .put("group", target.group)
                .put("uid", extension.uid)
                .put("orderNo", extension.orderNo)
                .put("passthrogh", extension.passthrough())
                .put("time", String.valueOf(System.currentTimeMillis()));

        HttpRequest request = HttpRequest.create();
        request.url("https://service.api.example/facedetector/index.html");
        request.params(params);
        request.execute(FaceDetectResult.class, callback);
    }
}
