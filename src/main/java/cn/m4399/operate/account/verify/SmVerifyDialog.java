/*
 * The Sm check shows a form with no input fields; confirm sends type 4 with the token given at
 * construction.
 */
package cn.m4399.operate.account.verify;

import android.app.Activity;

import cn.m4399.operate.Callback;

/**
 * The Sm check: confirm hands the server's token back for the phone. It stands where a
 * third-party captcha would run; none is in the SDK.
 */
class SmVerifyDialog extends FormVerifyDialog {
    private final String token;

    SmVerifyDialog(Activity activity, String phone, String token, Callback<VerifyResult> callback) {
        super(activity, phone, "https://api.example/openapiv2/oauth-doSmValidate.html",
                "m4399_ope_verify_sm_tips", callback);
        this.token = token;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Both input fields are hidden, leaving only the tips and the confirm button.
        hide("m4399_ope_verify_real_name");
        hide("m4399_ope_verify_id_card");
    }

    @Override
    protected VerifyResult collect() {
        // Never returns null, so every confirm reaches the server.
        VerifyResult data = new VerifyResult();
        data.put("type", "4");
        data.put("token", token);
        return data;
    }
}
