/*
 * Turns the AgreementDialog outcome for a relogin into the next step. On success it runs
 * LoginManager.relogin with the parent's activity, type and callback. Code 5 exits the process,
 * and any other result reaches the parent's callback as code 24.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.AppUtils;
import cn.m4399.operate.Callback;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.provider.SdkContext;

class ReloginAgreementCallback implements Callback<Void> {
    final ReloginCallback parent;

    ReloginAgreementCallback(ReloginCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(LoginResult<Void> result) {
        if (result.isSuccess()) {
            relogin();
        } else if (result.getCode() == 5) {
            // Exits using the SDK context's current activity, not the parent's activity.
            AppUtils.exitProcess(SdkContext.getInstance().getActivity());
        } else {
            parent.callback.onResult(new LoginResult<>(24, false, result.getMessage()));
        }
    }

    private void relogin() {
        LoginManager.getInstance().relogin(parent.activity, parent.loginType, parent.callback);
    }
}
