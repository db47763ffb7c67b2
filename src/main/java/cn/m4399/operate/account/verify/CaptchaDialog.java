/*
 * Drives the captcha through one request method, used both for the first fetch and for each
 * answer. verifyPhone stores the phone and sends no answer; the confirm button sends the typed
 * text. The reply decides the rest: an accepted answer closes the dialog, any reply carrying a
 * question refreshes the text, and the outcome goes to the listener or a toast. A listener must be
 * set before verifyPhone, since replies call it.
 */
package cn.m4399.operate.account.verify;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import cn.m4399.operate.ActivityLauncher;
import cn.m4399.operate.ApiResponse;
import cn.m4399.operate.Callback;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.ParamEncoder;
import cn.m4399.operate.ParamMap;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.common.dialog.BaseDialog;
import cn.m4399.operate.provider.SdkContext;
import cn.m4399.operate.support.network.HttpRequest;

/**
 * Graphic captcha asked before the server sends an SMS code to a phone. verifyPhone fetches the
 * captcha from oauth-captcha.html; a right answer makes the server send the code, and the dialog
 * closes and tells the listener to start its countdown. A wrong answer brings a new captcha.
 */
public class CaptchaDialog extends BaseDialog {
    private final String uid;
    private String phone;
    private CaptchaListener listener;
    private TextView question;
    private EditText input;

    public CaptchaDialog(Activity activity, String uid) {
        super(activity, new DialogBuilder().setLayout(ResUtil.getLayoutId("m4399_ope_verify_captcha_dialog")));
        this.uid = uid;
    }

    @Override
    protected void initViews() {
        question = findViewById(ResUtil.getViewId("m4399_ope_verify_captcha_question"));
        input = findViewById(ResUtil.getViewId("m4399_ope_verify_captcha_input"));
        // The raw text is sent even when empty; an empty string still counts as an answer, not as
        // a fetch.
        findViewById(ResUtil.getViewId("m4399_ope_verify_captcha_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request(input.getText().toString());
            }
        });
    }

    public void setCallback(CaptchaListener listener) {
        this.listener = listener;
    }

    /**
     * Must run before the confirm button is used, since every request encodes the stored phone.
     */
    public void verifyPhone(String phone) {
        this.phone = phone;
        request(null);
    }

    private void request(final String answer) {
        // The uid params come from SdkContext for the uid given at construction, and the phone is
        // sent encoded by ParamEncoder, not in plain text.
        ParamMap<String, String> params = SdkContext.getInstance().getUidParams(uid)
                .append("phone", ParamEncoder.encode("TiXOU", phone));
        // Null means a plain captcha fetch; any non-null string, even an empty one, is sent as the
        // captcha.
        if (answer != null) {
            params.append("captcha", answer);
        }
        HttpRequest.create().url("https://api.example/openapiv2/oauth-captcha.html").params(params)
                .send(ApiResponse.class, new Callback<ApiResponse>() {
                    @Override
                    public void onResult(LoginResult<ApiResponse> result) {
                        // Only an answered request can close the dialog. A successful fetch falls
                        // through, so its question is shown.
                        if (answer != null && result.isSuccess()) {
                            ActivityLauncher.showToast(result.getMessage());
                            dismiss();
                            listener.startCountdown();
                            return;
                        }
                        // A reply without data or without a question leaves both the old question
                        // and the typed input in place.
                        JSONObject json = result.getData() == null ? null : result.getData().getJson();
                        if (json != null && json.has("question")) {
                            question.setText(json.optString("question"));
                            input.setText("");
                        }
                        // A successful fetch reports onOpened. A failed answer or fetch shows the
                        // reason, after any new question has already been filled in above.
                        if (result.isSuccess()) {
                            listener.onOpened();
                        } else {
                            showFailure(result);
                        }
                    }
                });
    }

    /**
     * A toast with the server's message, or the no-connection text when the server was not reached.
     */
    static void showFailure(LoginResult<?> result) {
        // FormVerifyDialog calls this too, so both dialogs report failures the same way.
        if (result.isNetworkError()) {
            ActivityLauncher.showToast(ResUtil.getStringId("m4399_network_error_no_connection"));
        } else {
            ActivityLauncher.showToast(result.getMessage());
        }
    }

    /**
     * startCountdown follows an accepted answer, after dismiss; onOpened follows each successful
     * fetch.
     */
    public interface CaptchaListener {
        void startCountdown();

        void onOpened();
    }
}
