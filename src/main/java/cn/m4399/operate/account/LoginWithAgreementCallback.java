/*
 * Handles the agreement request for a login that can switch accounts. A new agreement opens
 * AgreementDialog wired to LoginAgreementDialogCallback(this), which reads these fields after the
 * user chooses. A failure with code 200 means there is nothing to accept, so loginWithSwitch runs
 * at once. Any other failure is passed to the callback as code 24 with the original message.
 */
package cn.m4399.operate.account;

import android.app.Activity;

import cn.m4399.operate.Callback;
import cn.m4399.operate.LoginResult;

class LoginWithAgreementCallback implements Callback<AgreementInfo> {

    final Activity activity;
    final int loginType;
    final Callback callback;
    /**
     * Kept only so it can be passed to LoginManager.loginWithSwitch; the agreement step itself
     * never calls it.
     */
    final Callback switchLoginCallback;

    LoginWithAgreementCallback(Activity activity, int type, Callback callback, Callback switchLoginCallback) {
        this.activity = activity;
        this.loginType = type;
        this.callback = callback;
        this.switchLoginCallback = switchLoginCallback;
    }

    @Override
    public void onResult(LoginResult<AgreementInfo> result) {
        if (result.isSuccess()) {
            // Show the new agreements.
            new AgreementDialog(activity, result.getData(), new LoginAgreementDialogCallback(this)).show();
        } else if (result.getCode() == 200) {  // Continue with login when there's not new agreements.
            loginWithSwitch();
        } else { // Failed to fetch agreements.
            // Only the main callback hears about the failure, not the switch callback.
            callback.onResult(new LoginResult<>(24, false, result.getMessage()));
        }
    }


    private void loginWithSwitch() {
        LoginManager.getInstance().loginWithSwitch(activity, loginType, callback, switchLoginCallback);
    }
}
