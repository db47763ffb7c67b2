package cn.m4399.operate.account.verify;

import android.app.Activity;
import android.app.Dialog;

/**
 * Graphic captcha asked before the server sends an SMS code to a phone.
 */
public class CaptchaDialog extends Dialog {
    private final String uid;
    private String phone;
    private CaptchaListener listener;

    public CaptchaDialog(Activity activity, String uid) {
        super(activity);
        setOwnerActivity(activity);
        this.uid = uid;
    }

    public void setCallback(CaptchaListener listener) {
        this.listener = listener;
    }

    public void verifyPhone(String phone) {
        this.phone = phone;
    }

    public interface CaptchaListener {
        void startCountdown();

        void onOpened();
    }
}
