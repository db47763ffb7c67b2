/*
 * Handles the agreement request for a relogin. A new agreement opens AgreementDialog wired to
 * ReloginAgreementCallback(this), which reads these fields later. A failure with code 200 means
 * the protocol is unchanged, so LoginManager.relogin runs at once. Any other failure in fetching
 * the agreement is reported to the callback as code 24.
 */
package cn.m4399.operate.account;

import android.app.Activity;

import cn.m4399.operate.Callback;
import cn.m4399.operate.LoginResult;

class ReloginCallback implements Callback<AgreementInfo> {

    final Activity activity;
    final int loginType;
    /**
     * Raw type; it is passed to LoginManager.relogin, or given the code 24 failure.
     */
    final Callback callback;

    ReloginCallback(Activity activity, int type, Callback callback) {
        this.activity = activity;
        this.loginType = type;
        this.callback = callback;
    }

    @Override
    public void onResult(LoginResult<AgreementInfo> result) {
        if (result.isSuccess()) {
            // 弹出协议
            new AgreementDialog(activity, result.getData(), new ReloginAgreementCallback(this)).show();
        } else if (result.getCode() == 200) { // 协议相同，直接登录
            relogin();
        } else { // 拉取协议错误
            callback.onResult(new LoginResult<>(24, false, result.getMessage()));
        }
    }

    private void relogin() {
        LoginManager.getInstance().relogin(activity, loginType,callback);
    }
}
