/*
 * Drives the quick-login path in three steps that must run in order. start asks the server and
 * keeps the phone number, loadAgreement keeps the title and loads the agreement, and showAgreement
 * builds the dialog from both stored values. In the dialog, quick login sends the login request,
 * other login switches to account login, and backing out reports code 18. The quick-login reply
 * goes straight to LoginManager.onAuthResult.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import cn.m4399.operate.AgreementLoader;
import cn.m4399.operate.Callback;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.ResultReply;
import cn.m4399.operate.common.dialog.BaseDialog.DialogBuilder;
import cn.m4399.operate.common.dialog.ContentDialog;

/**
 * Quick login: the login server knows the phone number of this device's network, and one tap logs
 * its account in. Its outcome goes to LoginManager.onAuthResult.
 */
class LoginDialog {
    /**
     * Phone number from a successful check. It stays null if the check failed, and showAgreement
     * shows it as the dialog's message.
     */
    private String phone;
    private int titleResId;

    /** Succeeds when the server offers quick login for this device. */
    void start(final Callback<Void> callback) {
        AgreementLoader.request("check", ResultReply.class, new Callback<ResultReply>() {
            @Override
            public void onResult(LoginResult<ResultReply> result) {
                if (result.isSuccess()) {
                    // The phone is kept only on success; the callback hears the outcome either
                    // way, wrapped as a Void result.
                    phone = result.getData().result.optString("phone");
                }
                callback.onResult(new LoginResult<Void>(result));
            }
        });
    }

    void loadAgreement(Callback<AgreementLoader.AgreementData> callback, int titleResId) {
        // Stored for showAgreement, which must come after this call to get the right title.
        this.titleResId = titleResId;
        AgreementLoader.load(callback);
    }

    void showAgreement(final Activity activity, final View.OnClickListener agreementLink,
            final View.OnClickListener privacyLink) {
        DialogBuilder builder = new DialogBuilder()
                .setLayout(ResUtil.getLayoutId("m4399_ope_account_quick_login"))
                .setTitle(titleResId)
                .setMessage(phone)
                .setPositiveButton(ResUtil.getString("m4399_ope_account_quick_login"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        login();
                    }
                })
                .setNegativeButton(ResUtil.getString("m4399_ope_account_other_login"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Hands off to the account login with empty credentials and a fresh
                        // LoginRequest. A dismiss doesn't count as a cancel, so no code 18 is
                        // sent.
                        LoginManager.getInstance().loginWithAccount(activity, null, "", "", new LoginRequest());
                    }
                });
        ContentDialog dialog = new ContentDialog(activity, builder) {
            @Override
            protected void initViews() {
                bindLink("m4399_ope_id_quick_agreement", agreementLink);
                bindLink("m4399_ope_id_quick_privacy", privacyLink);
            }

            /** A tapped link closes this screen, as LinkClickListener finishes a linking activity. */
            private void bindLink(String idName, final View.OnClickListener link) {
                findViewById(ResUtil.getViewId(idName)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissed before the link runs. dismiss doesn't trigger the cancel
                        // listener, so opening a link reports no cancellation.
                        dismiss();
                        link.onClick(v);
                    }
                });
            }
        };
        // Only a real cancel, such as the back key, reaches this; the buttons and the links
        // dismiss instead.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LoginManager.getInstance().onAuthResult(new LoginResult<LoginResponse>(18, false,
                        ResUtil.getStringId("m4399_ope_account_login_user_cancelled")));
            }
        });
        dialog.show();
    }

    private void login() {
        AgreementLoader.request("login", LoginResponse.class, new Callback<LoginResponse>() {
            @Override
            public void onResult(LoginResult<LoginResponse> result) {
                LoginManager.getInstance().onAuthResult(result);
            }
        });
    }
}
