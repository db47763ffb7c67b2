/*
 * Receives the login screen's outcome, logs it and posts a CuLoginResultTask to the activity's UI
 * thread. The provider, activity, auth context and options held here are what that task reads to
 * send the final request or report the failure.
 */
package cn.m4399.operate.account.onekey.cu;

import android.app.Activity;

import cn.m4399.operate.AuthContext;
import cn.m4399.operate.Callback;
import cn.m4399.operate.LoginOptions;
import cn.m4399.operate.Logger;
import cn.m4399.operate.LoginResult;

class CuLoginCallback implements Callback<String> {
    final CuLoginProvider provider;
    final Activity activity;
    final AuthContext authContext;
    final LoginOptions options;

    CuLoginCallback(CuLoginProvider provider,
            Activity activity,
            AuthContext authContext,
            LoginOptions options) {
        this.provider = provider;
        this.activity = activity;
        this.authContext = authContext;
        this.options = options;
    }

    @Override
    public void onResult(LoginResult<String> result) {
        Logger.debug("====== 3.3 Login-Cu callback: %s", result.isSuccess());
        // The code and message are logged only at verbose level.
        Logger.verbose("****** 3.3 Login-Cu callback: %s, %s", result.getCode(), result.getMessage());
        // Handle the result on the main thread.
        activity.runOnUiThread(new CuLoginResultTask(this, result));
    }
}
