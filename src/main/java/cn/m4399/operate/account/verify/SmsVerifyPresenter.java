/*
 * Sends the two network requests behind SMS verification and turns each reply into calls on the
 * SmsVerifyView it was built with. requestSmsCode sends the uid parameters with the encoded phone
 * and, on 200, tells the view to go on to the captcha step. verifySmsCode sends the device
 * parameters with the phone and code under a loading indicator and, on 200, hands the view a
 * VerifyResult.
 */
package cn.m4399.operate.account.verify;

import cn.m4399.operate.ActivityLauncher;
import cn.m4399.operate.ApiResponse;
import cn.m4399.operate.Callback;
import cn.m4399.operate.ParamEncoder;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.ParamMap;
import cn.m4399.operate.provider.SdkContext;
import cn.m4399.operate.support.network.HttpRequest;

import org.json.JSONObject;

class SmsVerifyPresenter {
    private final SmsVerifyView view;

    SmsVerifyPresenter(SmsVerifyView view) {
        this.view = view;
    }


    void requestSmsCode(final String phone, String uid) {
        HttpRequest request = HttpRequest.create();
        request.url("https://api.example/openapiv2/oauth-captcha.html");
        ParamMap<String, String> params = SdkContext.getInstance().getUidParams(uid)
                .append("phone", ParamEncoder.encode("TiXOU", phone));
        request.params(params);
        request.send(ApiResponse.class, new Callback<ApiResponse>() {
            @Override
            public void onResult(final LoginResult<ApiResponse> result) {
                // Only the 200 code is checked, not isSuccess. A network error gets a fixed toast,
                // and any other reply passes the server's config object, possibly null, to the
                // view.
                if (result.getCode() == 200) {
                    view.onRequestCaptcha();
                } else if (result.isNetworkError()) {
                    ActivityLauncher.showToast(ResUtil.getStringId("m4399_network_error_no_connection"));
                } else {
                    view.showServerMessage(result.getData().getJson().optJSONObject("config"));
                }
            }
        });
    }

    void verifySmsCode(final String smsCode, final String phone) {
        view.showLoading();
        ParamMap<String, String> params = SdkContext.getInstance().getDeviceParams()
                .append("phone", ParamEncoder.encode("TiXOU", phone))
                .append("sms_code", smsCode);

        HttpRequest request = HttpRequest.create();
        request.url("https://api.example/openapiv2/oauth-doPhoneValidate.html");
        request.params(params);
        request.send(ApiResponse.class, new Callback<ApiResponse>() {
            @Override
            public void onResult(LoginResult<ApiResponse> result) {
                if (result.getCode() == 200) {
                    // The result carries the phone, the code, a type of 1 and the server message,
                    // which the dialog shows as a toast.
                    VerifyResult data = new VerifyResult();
                    data.put("phone", phone);
                    data.put("sms_code", smsCode);
                    data.put("type", "1");
                    data.put("message", result.getMessage());
                    view.onVerifySuccess(data);
                } else {
                    view.showToast(result.getMessage());
                }
                // Runs after both branches, so the indicator shown at the start is cleared; on
                // success the view has already closed it.
                view.hideLoading();
            }
        });
    }

    public interface SmsVerifyView {
        void onVerifySuccess(VerifyResult data);

        void showLoading();

        void hideLoading();

        void onRequestCaptcha();

        void showServerMessage(JSONObject json);

        void showToast(String message);
    }

}
