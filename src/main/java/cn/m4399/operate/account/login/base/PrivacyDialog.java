/*
 * Base for the privacy consent prompt. show builds the linked terms text with PrivacySpanBuilder
 * from the login params and shows it in an AlertDialog. Subclasses supply onConfirm for the
 * confirm button and onLinkClick for a tapped link, which the span builder forwards to them.
 */
package cn.m4399.operate.account.login.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.LoginParams;
import cn.m4399.operate.PrivacyGroup;
import cn.m4399.operate.PrivacySpanBuilder;
import cn.m4399.operate.ResUtil;

/**
 * Asks the user to accept the login page's privacy terms; confirming calls onConfirm.
 */
public abstract class PrivacyDialog {
    private final Activity activity;
    private final LoginParams params;

    public PrivacyDialog(Activity activity, LoginParams params) {
        this.activity = activity;
        this.params = params;
    }

    public void show() {
        CharSequence text = new PrivacySpanBuilder() {
            @Override
            public Activity getActivity(View view) {
                // Links always open against the activity the dialog was made with, whatever view
                // was tapped.
                return activity;
            }

            @Override
            protected void onLinkClick(Activity activity, PrivacyGroup.PrivacyLink link) {
                PrivacyDialog.this.onLinkClick(activity, link);
            }
        }.build(params);
        // The cancel button has no listener: the dialog just closes and neither abstract method
        // runs.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(ResUtil.getStringId("ct_account_privacy_dialog_title"))
                .setMessage(text)
                .setPositiveButton(ResUtil.getStringId("ct_account_privacy_dialog_confirm"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onConfirm();
                            }
                        })
                .setNegativeButton(ResUtil.getStringId("ct_account_privacy_dialog_cancel"), null)
                .show();
        // Looked up after show, since the AlertDialog builds its views then; LinkMovementMethod is
        // what makes the links in the spans react to taps.
        TextView message = dialog.findViewById(android.R.id.message);
        // Guarded in case the dialog has no standard message view.
        if (message != null) {
            message.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public abstract void onConfirm();

    public abstract void onLinkClick(Activity activity, PrivacyGroup.PrivacyLink link);
}
