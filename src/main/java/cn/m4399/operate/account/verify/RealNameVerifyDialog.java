/*
 * The real-name check collects the name and the id card from the full form and sends them with
 * type 3.
 */
package cn.m4399.operate.account.verify;

import android.app.Activity;

import cn.m4399.operate.Callback;

/**
 * Real-name authentication: the name and id card number of the account holder of the phone.
 */
class RealNameVerifyDialog extends FormVerifyDialog {

    RealNameVerifyDialog(Activity activity, String phone, Callback<VerifyResult> callback) {
        super(activity, phone, "https://api.example/openapiv2/oauth-doRealNameValidate.html",
                "m4399_ope_verify_real_name_tips", callback);
    }

    @Override
    protected VerifyResult collect() {
        String name = field("m4399_ope_verify_real_name");
        // The id card is read only when the name is present, so an empty name gives one toast
        // rather than two.
        String idCard = name == null ? null : field("m4399_ope_verify_id_card");
        // A null id card covers both cases: a missing name and a missing id card.
        if (idCard == null) {
            return null;
        }
        VerifyResult data = new VerifyResult();
        data.put("type", "3");
        data.put("name", name);
        data.put("id_card", idCard);
        return data;
    }
}
