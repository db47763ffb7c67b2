/*
 * Sends quick-login steps to one fixed endpoint, each as the device parameters plus a step name,
 * and hands the reply to the caller's callback parsed as the requested type. load is the agreement
 * step, parsed by AgreementData.
 */
package cn.m4399.operate;

import cn.m4399.operate.provider.SdkContext;
import cn.m4399.operate.support.network.HttpRequest;

import org.json.JSONObject;

/**
 * Loads the links of the service agreement and the privacy policy that quick login shows.
 */
public class AgreementLoader {
    private static final String QUICK_LOGIN_URL = "https://m.operator.example/openapiv2/oauth-quicklogin.html";

    public static void load(Callback<AgreementData> callback) {
        request("agreement", AgreementData.class, callback);
    }

    /** A step of quick login ("agreement", "check" or "login") for this device. */
    public static <T extends ResponseParser> void request(String step, Class<T> type, Callback<T> callback) {
        HttpRequest.create().url(QUICK_LOGIN_URL)
                .params(SdkContext.getInstance().getDeviceParams().append("step", step))
                .send(type, callback);
    }

    public static class AgreementData extends ResultReply {
        public String agreementUrl;
        public String privacyUrl;

        @Override
        public void parse(JSONObject json) {
            // optString leaves a missing link as an empty string rather than null.
            agreementUrl = json.optString("agreement_url");
            privacyUrl = json.optString("privacy_url");
        }
    }
}
