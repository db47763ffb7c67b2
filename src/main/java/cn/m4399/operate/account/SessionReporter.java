/*
 * relogin starts AccountLogin.relogin with type 22 when the activity is alive and does nothing
 * otherwise.
 */
package cn.m4399.operate.account;

import android.app.Activity;

import cn.m4399.operate.AppEnvironment;
import cn.m4399.operate.Callback;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.provider.UserModel;

/**
 * The saved session no longer holds: a relogin starts, and the game hears of its outcome through
 * its LoginListener (type 22).
 */
class SessionReporter {
    static void relogin(Activity activity) {
        if (!AppEnvironment.isAlive(activity)) {
            return;
        }
        AccountLogin.relogin(activity, 22, new Callback<UserModel>() {
            @Override
            public void onResult(LoginResult<UserModel> result) {
            }
        });
    }
}
