/*
 * Phone verification dialog. The send-code button asks the presenter to request a code, and a 200
 * reply leads to requestCaptcha, which checks the number and opens the captcha dialog. The confirm
 * button submits the number and code for checking. The presenter answers through the SmsVerifyView
 * methods, which drive the loading dialog, toasts, server messages and the final success result. A
 * 60-second countdown swaps the send button for a timer label, and two text watchers keep confirm
 * enabled only while both inputs look complete.
 */
package cn.m4399.operate.account.verify;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.operate.ActivityLauncher;
import cn.m4399.operate.Callback;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.SimpleTextWatcher;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.common.dialog.BaseDialog.DialogBuilder;
import cn.m4399.operate.common.dialog.LoadingDialog;
import cn.m4399.operate.common.dialog.MessageDialog;

import org.json.JSONArray;
import org.json.JSONObject;

class SmsVerifyDialog extends BaseVerifyDialog
        implements View.OnClickListener, CaptchaDialog.CaptchaListener, SmsVerifyPresenter.SmsVerifyView {
    private EditText phoneInput;
    private EditText codeInput;
    private Button sendCodeButton;
    private TextView timerText;
    private SmsVerifyPresenter presenter;
    /**
     * Created once and reused for every verify request; show and hide check isShowing, so repeated
     * calls do nothing.
     */
    private final LoadingDialog loadingDialog;
    private final CaptchaDialog captchaDialog;
    private Button confirmButton;
    private final String uid;

    public SmsVerifyDialog(Activity activity, String uid, Callback<VerifyResult> callback) {
        super(activity, createBuilder(), callback);
        setOwnerActivity(activity);
        this.loadingDialog = new LoadingDialog(activity, ResUtil.getStringId("m4399_ope_loading"));
        this.captchaDialog = new CaptchaDialog(activity, uid);
        this.uid = uid;
    }

    private static DialogBuilder createBuilder() {
        DialogBuilder builder = new DialogBuilder();
        builder.setLayout(ResUtil.getLayoutId("m4399_ope_verify_sms_fragment"));
        return builder;
    }

    private void requestCaptcha() {
        String phoneNumber = phoneInput.getText().toString();
        // Exactly 11 characters are required; the input filter caps the length at 11 but does not
        // stop shorter numbers.
        if (phoneNumber.length() != 11) {
            ActivityLauncher.showToast(ResUtil.getStringId("m4399_ope_verify_sms_phone_number_err_text"));
            return;
        }
        captchaDialog.show();
        captchaDialog.verifyPhone(phoneNumber);
    }

    private void verifySmsCode() {
        String smsCode = codeInput.getText().toString();
        String phoneNumber = phoneInput.getText().toString();

        // Checks run in this order, so a short number is reported before an empty code, and no
        // request is sent unless both pass.
        if (phoneNumber.length() != 11) {
            ActivityLauncher.showToast(ResUtil.getStringId("m4399_ope_verify_sms_phone_number_err_text"));
            return;
        }

        if (smsCode.isEmpty()) {
            ActivityLauncher.showToast(ResUtil.getStringId("m4399_ope_verify_sms_code_err_text"));
            return;
        }

        presenter.verifySmsCode(smsCode, phoneNumber);
    }

    @Override
    public void onVerifySuccess(VerifyResult result) {
        // Closed here before the dialog dismisses itself, so the presenter's later hideLoading
        // finds it not showing and does nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The toast shows the server message stored under message. The callback then gets the
        // result before dismiss triggers the cleanup listener.
        ActivityLauncher.showToast(result.get("message"));
        callback.onResult(new LoginResult<>(LoginResult.SUCCESS, result));
        dismiss();
    }

    @Override
    public void showLoading() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void startCountdown() {
        timerText.setVisibility(View.VISIBLE);
        sendCodeButton.setVisibility(View.INVISIBLE);
        // Cancelling first resets a countdown that is still running, so each start counts a full
        // 60 seconds.
        countDownTimer.cancel();
        countDownTimer.start();
    }

    @Override
    public void onRequestCaptcha() {
        // Reached when the send-code request answers 200; the captcha step re-reads the phone
        // input rather than reusing the number that was sent.
        requestCaptcha();
    }

    @Override
    public void showServerMessage(JSONObject response) {
        // A missing config object in the server reply arrives as null and shows nothing.
        if (response == null) {
            return;
        }
        JSONArray buttons = response.optJSONArray("buttons");
        // The button label comes from the name of the first entry in buttons and stays empty when
        // buttons is absent or that entry has no name.
        String buttonText = "";
        if (buttons != null) {
            buttonText = buttons.optJSONObject(0).optString("name", "");
        }
        final Activity activity = getOwnerActivity();
        DialogBuilder builder = new DialogBuilder();
        builder.setButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // getOwnerActivity resolves to this verify dialog's owner, so the button closes
                // the message and finishes the activity given to the constructor.
                getOwnerActivity().finish();
            }
        });

        String content = response.optString("content");
        new MessageDialog(activity, builder, content).show();
    }

    @Override
    public void onOpened() {

    }

    @Override
    public void showToast(String message) {
        ActivityLauncher.showToast(message);
    }

    @Override
    protected void initViews() {
        // The base call adapts the window and sets up the title bar with its close handler before
        // the SMS views are bound.
        super.initViews();
        phoneInput = findViewById(ResUtil.getViewId("m4399_sms_verify_phone_number"));
        phoneInput.setImeActionLabel(ResUtil.getString(ResUtil.getStringId("m4399_action_confirm")), EditorInfo.IME_ACTION_DONE);
        codeInput = findViewById(ResUtil.getViewId("m4399_sms_verify_sms_code"));
        sendCodeButton = findViewById(ResUtil.getViewId("m4399_sms_verify_code_btn"));
        confirmButton = findViewById(ResUtil.getViewId("m4399_ope_sms_verify_confirm_btn"));
        timerText = findViewById(ResUtil.getViewId("m4399_sms_verify_down_timer_text"));
        presenter = new SmsVerifyPresenter(this);
        // Runs asynchronously. The tips view is filled only when the tips request succeeds with
        // 200, and otherwise keeps whatever the layout holds.
        SmsTipsLoader.fetchTips("sdk_captcha_sms", new Callback<String>() {

            @Override
            public void onResult(LoginResult<String> result) {
                setTipsText(ResUtil.getViewId("m4399_ope_verify_sms_tips"), result.getData());
            }
        });

        // The 11-character cap matches the length checks in requestCaptcha, verifySmsCode and the
        // watchers; the code field is capped at 6 digits.
        InputFilter[] filters = {new InputFilter.LengthFilter(11)};
        phoneInput.setFilters(filters);
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneInput.addTextChangedListener(phoneWatcher);
        filters = new InputFilter[]{new InputFilter.LengthFilter(6)};
        codeInput.setFilters(filters);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.addTextChangedListener(codeWatcher);
        codeInput.setImeActionLabel(ResUtil.getString(ResUtil.getStringId("m4399_action_done")), EditorInfo.IME_ACTION_DONE);

        sendCodeButton.setOnClickListener(this);
        // Registering this dialog lets the captcha dialog report back through the CaptchaListener
        // methods implemented here.
        captchaDialog.setCallback(this);
        confirmButton.setOnClickListener(this);

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Stopping the timer keeps onTick and onFinish from touching views after
                // dismissal. The captcha and loading dialogs are closed and the watchers removed
                // so none outlive this dialog.
                countDownTimer.cancel();
                captchaDialog.dismiss();
                codeInput.removeTextChangedListener(codeWatcher);
                phoneInput.removeTextChangedListener(phoneWatcher);
                hideLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Ids are resolved by resource name at runtime, so an if chain is used instead of a
        // switch; clicks on other views are ignored.
        if (viewId == ResUtil.getViewId("m4399_sms_verify_code_btn")) {
            // The constructor's uid is passed as the presenter's uid argument. The typed
            // number is checked for length only later, in requestCaptcha, after the server answers
            // 200.
            presenter.requestSmsCode(phoneInput.getText().toString(), uid);
        } else if (viewId == ResUtil.getViewId("m4399_ope_sms_verify_confirm_btn")) {
            verifySmsCode();
        }
    }

    /**
     * Runs 60 seconds with one-second ticks. onTick shows whole seconds left, so 59400 ms
     * remaining displays 59, and onFinish brings the send button back.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            String label = ResUtil.format(ResUtil.getStringId("m4399_ope_verify_sms_down_timer_text"), millisUntilFinished / 1000);
            timerText.setText(label);
        }

        @Override
        public void onFinish() {
            timerText.setVisibility(View.GONE);
            sendCodeButton.setVisibility(View.VISIBLE);
        }
    };

    private final TextWatcher phoneWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Enables confirm only when the number has exactly 11 characters and the code is not
            // empty. codeWatcher applies the same rule from the other field, so an edit in either
            // field updates the button.
            confirmButton.setEnabled(s.toString().length() == 11 && !codeInput.getText().toString().isEmpty());
        }
    };

    private final TextWatcher codeWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            confirmButton.setEnabled(!s.toString().isEmpty() && phoneInput.getText().toString().length() == 11);
        }
    };
}
