/*
 * Loads the screen-capture video tips from a remote label index and keeps them in a static cache.
 * Later calls answer at once from the cache. A failed load is not cached, so the next call tries
 * again.
 */
package cn.m4399.operate;

import org.json.JSONObject;

import cn.m4399.operate.provider.SdkContext;
import cn.m4399.operate.support.network.HttpRequest;

public class LabelIndex {
    private static VideoTips cachedInfo;

    public static void load(final Callback<VideoTips> callback) {
        if (cachedInfo == null) {
            HttpRequest request = HttpRequest.create();
            request.url("https://m.api.example/openapiv2/label-index.html");
            request.params(SdkContext.getInstance().getDeviceParams().append("key", "sdk_msg_screencap"));
            request.send(VideoTips.class, new Callback<VideoTips>() {
                @Override
                public void onResult(LoginResult<VideoTips> ret) {
                    // The callback runs before the cache is set, so calling load from inside it
                    // would still go to the network.
                    if (ret.isSuccess()) {
                        callback.onResult(ret);
                        cachedInfo = ret.getData();
                    } else {
                        // Any failure reaches the caller as a plain FAILURE result, and the
                        // original error details are dropped.
                        callback.onResult(new LoginResult<VideoTips>(LoginResult.FAILURE));
                    }
                }
            });
        } else {
            callback.onResult(new LoginResult<VideoTips>(LoginResult.SUCCESS, cachedInfo));
        }
    }

    public static class VideoTips implements ResponseParser {
        public String editTips;
        public String shareTips;
        public int shareTime;

        @Override
        public boolean isSuccess(int code, JSONObject json) {
            ResponseValidator validator = new ResponseValidator();
            validator.expect(200, "code");
            validator.require("result");

            return validator.validate(json);
        }

        @Override
        public void parse(JSONObject json) {
            // Missing keys leave empty strings and a shareTime of 0.
            editTips = json.optString("video_edit_tips");
            shareTips = json.optString("video_share_tips");
            shareTime = json.optInt("video_share_time");
        }
    }

}
