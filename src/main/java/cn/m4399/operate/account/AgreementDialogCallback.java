/*
 * Turns the AgreementDialog outcome for a plain login into the next step. On success it runs
 * LoginManager.login with the parent's activity, type and callback. Code 5 exits the process, and
 * any other result reaches the parent's callback as code 24 with the dialog's message.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.AppUtils;
import cn.m4399.operate.Callback;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.provider.SdkContext;

class AgreementDialogCallback implements Callback<Void> {
    final LoginAgreementCallback parent;

    AgreementDialogCallback(LoginAgreementCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(LoginResult<Void> result) {
        if (result.isSuccess()) {
            login();
        } else if (result.getCode() == 5) {
            // Exits using the SDK context's current activity, not the parent's activity.
            AppUtils.exitProcess(SdkContext.getInstance().getActivity());
        } else {
            parent.callback.onResult(new LoginResult<>(24, false, result.getMessage()));
        }
    }

    private void login() {
        LoginManager.getInstance().login(parent.activity, parent.loginType, parent.callback);
    }
}
