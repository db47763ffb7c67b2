/*
 * Runs on the UI thread after the screen reports. On success it stores the access code as the
 * provider's token and sends the signed login request; on failure it reports through
 * AccountManager.
 */
package cn.m4399.operate.account.onekey.cu;

import cn.m4399.operate.account.login.base.AccountManager;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.ParamMap;

class CuLoginResultTask implements Runnable {
    final CuLoginCallback owner;
    final LoginResult<String> result;

    CuLoginResultTask(CuLoginCallback owner, LoginResult<String> result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        if (result.isSuccess()) {
            owner.provider.accessToken = result.getData();
            ParamMap params = new ParamMap();
            if (owner.provider.newUser) {
                params.append("action", "confirm_login");
            }
            params.putAll(owner.provider.config.getExtraParams());
            owner.provider.requester.login(owner.provider.seq,
                    owner.provider.addAuthParams("", params),
                    owner.authContext,
                    owner.options);
        } else {
            AccountManager.notifyFailure(owner.authContext, result.getCode(), result.getMessage());
        }

        // Both branches clear the session and the callback, so a new login must start the screen
        // again to get a callback.
        owner.provider.session.clear();
        owner.provider.callback = null;
    }
}
