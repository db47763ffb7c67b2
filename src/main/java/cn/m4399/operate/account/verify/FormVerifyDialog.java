/*
 * Runs the shared submit flow for verify forms; subclasses only choose the fields, the endpoint
 * and the tips. Confirm calls collect, and a null result stops there because field has already
 * shown a toast. Otherwise the device params, the collected entries and the encoded phone are
 * posted. On success the same map, extended with the plain phone and the server's message, goes to
 * the callback before the dialog closes.
 */
package cn.m4399.operate.account.verify;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import cn.m4399.operate.ActivityLauncher;
import cn.m4399.operate.ApiResponse;
import cn.m4399.operate.Callback;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.ParamEncoder;
import cn.m4399.operate.ParamMap;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.provider.SdkContext;
import cn.m4399.operate.support.network.HttpRequest;

/**
 * A full-screen verify form for the account bound to a phone: confirm sends the collected fields
 * with the encoded phone; the server's acceptance answers SUCCESS with them, a refusal shows its
 * message and keeps the form open.
 */
abstract class FormVerifyDialog extends BaseVerifyDialog {
    private final String url;
    private final int tipsRes;
    protected final String phone;

    FormVerifyDialog(Activity activity, String phone, String url, String tips, Callback<VerifyResult> callback) {
        super(activity, new DialogBuilder().setLayout(ResUtil.getLayoutId("m4399_ope_verify_form")), callback);
        this.phone = phone;
        this.url = url;
        // The tips name is resolved to a resource id once here; initViews looks up its text.
        this.tipsRes = ResUtil.getStringId(tips);
    }

    /**
     * The fields to send and return, with their "type"; null when one is missing.
     */
    protected abstract VerifyResult collect();

    @Override
    protected void initViews() {
        // The base setup runs first, so a subclass that calls super.initViews and then hide works
        // on a form that is already bound.
        super.initViews();
        setTipsText(ResUtil.getViewId("m4399_ope_verify_form_tips"), ResUtil.getString(tipsRes));
        findViewById(ResUtil.getViewId("m4399_ope_verify_confirm_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * The text of a form field; an empty one gets a toast with its hint and gives null.
     */
    protected String field(String idName) {
        EditText view = findViewById(ResUtil.getViewId(idName));
        // Trimmed, so input made only of spaces counts as empty.
        String text = view.getText().toString().trim();
        if (text.isEmpty()) {
            ActivityLauncher.showToast(view.getHint());
            return null;
        }
        return text;
    }

    /**
     * Hides a form field this dialog does not ask for.
     */
    protected void hide(String idName) {
        findViewById(ResUtil.getViewId(idName)).setVisibility(View.GONE);
    }

    private void submit() {
        final VerifyResult data = collect();
        if (data == null) {
            return;
        }
        ParamMap<String, String> params = SdkContext.getInstance().getDeviceParams();
        // The collected entries, type included, are added after the device params, and the phone
        // is appended last.
        params.putAll(data);
        // The server gets the encoded phone, while the map handed back on success gets the plain
        // one.
        params.append("phone", ParamEncoder.encode("TiXOU", phone));
        HttpRequest.create().url(url).params(params).send(ApiResponse.class, new Callback<ApiResponse>() {
            @Override
            public void onResult(LoginResult<ApiResponse> result) {
                // On failure the form stays open and the collected map is dropped; the next
                // confirm collects again.
                if (!result.isSuccess()) {
                    CaptchaDialog.showFailure(result);
                    return;
                }
                // phone and message are put only after acceptance, so neither was part of the
                // request that was sent.
                data.put("phone", phone);
                data.put("message", result.getMessage());
                ActivityLauncher.showToast(result.getMessage());
                // The callback runs before dismiss.
                callback.onResult(new LoginResult<>(LoginResult.SUCCESS, data));
                dismiss();
            }
        });
    }
}
