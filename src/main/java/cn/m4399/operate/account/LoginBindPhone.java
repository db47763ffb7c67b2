/*
 * Gates the rest of the login flow on a one-button prompt. show either calls back at once or shows
 * a dialog whose only button calls back.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.content.DialogInterface;

import cn.m4399.operate.AppEnvironment;
import cn.m4399.operate.Callback;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.common.dialog.BaseDialog.DialogBuilder;
import cn.m4399.operate.common.dialog.MessageDialog;
import cn.m4399.operate.provider.GameConfig;
import cn.m4399.operate.provider.SdkContext;

/**
 * After a login, the prompt to bind a phone when the server's func switch "bind_phone" asks for it;
 * the callback gets SUCCESS once the prompt is closed, or at once when there is none.
 */
class LoginBindPhone {
    static void show(Activity activity, final Callback<Void> callback) {
        GameConfig config = SdkContext.getInstance().getGameConfig();
        // With no game config, with the switch at any value but 1, or with a dead activity, no
        // prompt appears and the flow goes on at once.
        if (config == null || config.funcSwitch.optInt("bind_phone") != 1 || !AppEnvironment.isAlive(activity)) {
            callback.onResult(LoginResult.SUCCESS);
            return;
        }
        DialogBuilder builder = new DialogBuilder()
                .setMessage(ResUtil.getString("m4399_ope_account_bind_phone_tips"))
                .setButton(ResUtil.getString("m4399_ope_account_bind_phone_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onResult(LoginResult.SUCCESS);
                    }
                });
        MessageDialog dialog = new MessageDialog(activity, builder);
        // Not cancelable, so back presses can't close it; the button is the only way out, and the
        // callback is reached only through it.
        dialog.setCancelable(false);
        dialog.show();
    }
}
