/*
 * Chooses and shows one verification dialog per request based on the options type. Type 5 reports
 * a failure result at once and then shows a message dialog. That dialog's button either ends the
 * process or just closes the popup, depending on options.action.
 */
package cn.m4399.operate.account.verify;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import cn.m4399.operate.AppUtils;
import cn.m4399.operate.Callback;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.common.dialog.BaseDialog.DialogBuilder;
import cn.m4399.operate.common.dialog.MessageDialog;
import cn.m4399.operate.provider.SdkContext;

public class VerifyDialogFactory {
    /**
     * Picks a dialog by options.type. Any value other than 2 to 5 falls back to SMS verification,
     * which takes the uid argument while the others use options.phone.
     */
    public void showVerifyDialog(Activity activity, VerifyOptions options, String uid, Callback<VerifyResult> callback) {
        Dialog dialog;
        switch (options.type) {
            case 5:
                // The callback gets code 104 with the options message before the dialog is built,
                // so the caller hears of it even if showing fails.
                callback.onResult(new LoginResult<VerifyResult>(104, false, options.message));
                dialog = buildActionDialog(options);
                break;
            case 2:
                dialog = new IdCardVerifyDialog(activity, options.phone, callback);
                break;
            case 3:
                dialog = new RealNameVerifyDialog(activity, options.phone, callback);
                break;
            case 4:
                dialog = new SmVerifyDialog(activity, options.phone, options.token, callback);
                break;
            default:
                dialog = new SmsVerifyDialog(activity, uid, callback);
                break;
        }
        try {
            // Any exception from show is printed and swallowed, and the callback is not told.
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Dialog buildActionDialog(final VerifyOptions options) {
        // Uses the SDK's current activity rather than the activity passed to showVerifyDialog.
        Activity activity = SdkContext.getInstance().getActivity();
        DialogBuilder builder = new DialogBuilder();
        builder.setTitle(options.title);

        builder.setButton(options.buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // kill_process clears the anti-addiction session before exiting the process;
                // exit_popup only dismisses, and any other action leaves the dialog open.
                if (options.action.equals("kill_process")) {
                    dialog.dismiss();
                    SdkContext.getInstance().getAntiAddiction().clearSession();
                    AppUtils.exitProcess(SdkContext.getInstance().getActivity());
                } else if (options.action.equals("exit_popup")) {
                    dialog.dismiss();
                }
            }
        });
        return new MessageDialog(activity, builder);
    }
}
