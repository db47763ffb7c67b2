/*
 * Contract for a carrier one-key login backend: callers init it, prefetch with preLogin, read the
 * outcome through getStatus, then call login and, when asked, verifyUser with a code.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.account.login.base.UnicomConfig;

/**
 * A carrier one-key login: init the carrier SDK and prefetch the number, fetch it again, log in,
 * and check the user with a code.
 */
public interface LoginProvider {
    LoginStatus getStatus();

    void init(UnicomConfig config, AuthCallback callback);

    void preLogin(AuthCallback callback);

    void login(Activity activity, UnicomConfig config, LoginParams params, AuthContext context, LoginOptions options);

    void verifyUser(String code);

    String getAppId();
}
