/*
 * Static entry points for logging in, switching login, relogging in, logging out and toggling the
 * login progress indicator. Each login variant wraps its arguments in a callback object and passes
 * it to LoginManager.requestAgreement. That callback either shows AgreementDialog or goes straight
 * on to the matching LoginManager call. handleLoginCode sends code 104 to a blocking dialog that
 * exits the process, and sends every other code through showLoginError.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.content.DialogInterface;

import cn.m4399.operate.ActivityLauncher;
import cn.m4399.operate.AppUtils;
import cn.m4399.operate.Callback;
import cn.m4399.operate.common.dialog.LoadingDialog;
import cn.m4399.operate.common.dialog.BaseDialog.DialogBuilder;
import cn.m4399.operate.common.dialog.MessageDialog;
import cn.m4399.operate.provider.SdkContext;
import cn.m4399.operate.provider.UserModel;

import org.json.JSONArray;

public class AccountLogin {
    public static void logout() {
        SdkContext.getInstance().clearUser();
    }

    public static void login(Activity activity, int type, Callback<UserModel> callback) {
        // LoginAgreementCallback keeps activity, type and callback so that the plain login can
        // resume once the agreement step is settled.
        LoginManager.getInstance().requestAgreement(new LoginAgreementCallback(activity, type, callback));
    }

    public static void loginWithAgreement(Activity activity, int type, Callback<UserModel> callback, Callback<Void> switchLoginCallback) {
        LoginManager.getInstance().requestAgreement(new LoginWithAgreementCallback(activity, type, callback, switchLoginCallback));
    }

    public static void showLoginError(final Activity activity, int code, final String msg) {
        // Only codes 606, 607, 608 and 609 are acted on; for any other code this method shows
        // nothing, and msg is dropped.
        boolean errorExtra = code == 606 || code == 607 || code == 608 || code == 609;
        if (errorExtra) {
            // Runs the dialog and toast work on the UI thread, so callers on any thread can report
            // an error here.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.dismiss(activity);
                    setLoading(false);
                    ActivityLauncher.showToast(msg);
                }
            });
        }
    }

    public static void handleLoginCode(final Activity activity, int code, String msg, JSONArray customButtons) {
        // Does nothing until the SDK context reports it is initialized.
        if (!SdkContext.getInstance().isInitialized()) {
            return;
        }

        // For code 104 the loading UI is cleared first by reusing showLoginError with code 606,
        // which also toasts the empty message. Then a message dialog is shown. customButtons must
        // hold an object at index 0, because its "name" labels the only button.
        if (code == 104) {
            showLoginError(activity, 606, "");

            DialogBuilder builder = new DialogBuilder();
            builder.setMessage(msg);
            builder.setPositiveButton(customButtons.optJSONObject(0).optString("name"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The dialog has no other button, so confirming it always ends the process.
                    AppUtils.exitProcess(activity);
                }
            });

            new MessageDialog(activity, builder).show();
        } else {
            showLoginError(activity, code, msg);
        }
    }

    public static void loginWithUser(Activity activity, UserModel user, int type, Callback<UserModel> callback) {
        LoginManager.getInstance().loginWithUser(activity, user, type, callback);
    }

    public static void setLoading(boolean flag) {
        LoginProgress.setVisible(flag);
    }

    public static void hideLoading() {
        LoginProgress.hide();
    }

    public static void relogin(Activity activity, int type, Callback<UserModel> callback) {
        // ReloginCallback makes the agreement step end in LoginManager.relogin rather than login.
        LoginManager.getInstance().requestAgreement(new ReloginCallback(activity, type, callback));
    }

}
