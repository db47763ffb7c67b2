package cn.m4399.operate.account;

import android.app.Activity;

import cn.m4399.operate.Callback;
import cn.m4399.operate.LoginResult;

/**
 * First step of login. Based on the agreement fetch, it shows the dialog, logs in directly, or
 * fails with code 24.
 */
class LoginAgreementCallback implements Callback<AgreementInfo> {

    final Activity activity;
    final int loginType;
    /**
     * The raw callback is handed to LoginManager.login unchanged.
     */
    final Callback callback;

    LoginAgreementCallback(Activity activity, int type, Callback callback) {
        this.activity = activity;
        this.loginType = type;
        this.callback = callback;
    }

    @Override
    public void onFinished(LoginResult<AgreementInfo> result) {
        if (result.isSuccess()) {
            // Show the new agreements.
            new AgreementDialog(activity, result.data(), new AgreementDialogCallback(this)).show();
        } else if (result.code() == 200) { // Continue to login when there's not new agreements.
            last();
        } else { // Failed to fetch agreements.
            callback.onFinished(new LoginResult<>(24, false, result.message()));
        }
    }

    private void last() {
        LoginManager.instance().login(activity, loginType,callback);
    }

}
