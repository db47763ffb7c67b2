/*
 * The id card check shows only the id card field of the shared form and sends it with type 2 to
 * its own endpoint.
 */
package cn.m4399.operate.account.verify;

import android.app.Activity;

import cn.m4399.operate.Callback;

/**
 * Asks for the id card number registered with the account bound to the phone.
 */
class IdCardVerifyDialog extends FormVerifyDialog {

    IdCardVerifyDialog(Activity activity, String phone, Callback<VerifyResult> callback) {
        super(activity, phone, "https://api.example/openapiv2/oauth-doIdCardValidate.html",
                "m4399_ope_verify_id_card_tips", callback);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The shared layout also has a real-name field, which this check does not ask for.
        hide("m4399_ope_verify_real_name");
    }

    @Override
    protected VerifyResult collect() {
        String idCard = field("m4399_ope_verify_id_card");
        // An empty field stops the submit; field has already shown its hint.
        if (idCard == null) {
            return null;
        }
        VerifyResult data = new VerifyResult();
        // Type 2 is the id card case in VerifyOptions.
        data.put("type", "2");
        data.put("id_card", idCard);
        return data;
    }
}
