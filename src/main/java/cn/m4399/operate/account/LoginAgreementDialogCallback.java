package cn.m4399.operate.account;

import cn.m4399.operate.AppUtils;
import cn.m4399.operate.Callback;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.provider.SdkContext;

/**
 * Handles the AgreementDialog outcome for switch login. Success continues to loginWithSwitch, code
 * 5 exits the app, and anything else reports code 24.
 */
class LoginAgreementDialogCallback implements Callback<Void> {
    final LoginWithAgreementCallback parent;

    LoginAgreementDialogCallback(LoginWithAgreementCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onFinished(LoginResult<Void> result) {
        if (result.isSuccess()) {
            last();
        } else if (result.code() == 5) {
            AppUtils.exitApp(SdkContext.instance().activity());
        } else {
            parent.callback.onFinished(new LoginResult<>(24, false, result.message()));
        }
    }

    private void last() {
        LoginManager.instance().loginWithSwitch(parent.activity, parent.loginType, parent.callback, parent.switchLoginCallback);
    }
}
