/*
 * Handles the agreement request for a plain login. A new agreement opens AgreementDialog wired to
 * AgreementDialogCallback(this), which later reads this object's fields. A failure with code 200
 * goes straight to LoginManager.login, and any other failure reaches the callback as code 24.
 */
package cn.m4399.operate.account;

import android.app.Activity;

import cn.m4399.operate.Callback;
import cn.m4399.operate.LoginResult;

class LoginAgreementCallback implements Callback<AgreementInfo> {

    final Activity activity;
    final int loginType;
    /**
     * Raw type; the result is passed on to LoginManager.login unchanged.
     */
    final Callback callback;

    LoginAgreementCallback(Activity activity, int type, Callback callback) {
        this.activity = activity;
        this.loginType = type;
        this.callback = callback;
    }

    @Override
    public void onResult(LoginResult<AgreementInfo> result) {
        if (result.isSuccess()) {
            // Show the new agreements.
            new AgreementDialog(activity, result.getData(), new AgreementDialogCallback(this)).show();
        } else if (result.getCode() == 200) { // Continue to login when there's not new agreements.
            login();
        } else { // Failed to fetch agreements.
            callback.onResult(new LoginResult<>(24, false, result.getMessage()));
        }
    }

    private void login() {
        LoginManager.getInstance().login(activity, loginType,callback);
    }

}
