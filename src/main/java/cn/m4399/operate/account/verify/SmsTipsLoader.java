/*
 * Fetches a tips string for a given key by sending the key with the device parameters. The string
 * reaches the caller only when the request succeeds with code 200.
 */
package cn.m4399.operate.account.verify;

import cn.m4399.operate.ApiResponse;
import cn.m4399.operate.Callback;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.provider.SdkContext;
import cn.m4399.operate.support.network.HttpRequest;

public class SmsTipsLoader {
    static void fetchTips(String key, final Callback<String> callback) {
        HttpRequest request = HttpRequest.create();
        request.url("https://api.example/openapiv2/label-index.html");
        request.params(SdkContext.getInstance().getDeviceParams().append("key", key));
        request.send(ApiResponse.class, new Callback<ApiResponse>() {

            @Override
            public void onResult(LoginResult<ApiResponse> result) {
                // On any other outcome the callback is never called, so the caller gets no result
                // at all.
                if (result.isSuccess() && result.getCode() == 200) {
                    callback.onResult(new LoginResult<>(LoginResult.SUCCESS, result.getData().getJson().optString("tips")));
                }
            }
        });
    }
}
