/*
 * Shows a server-supplied agreement described by AgreementInfo, for the login, switch-login and
 * relogin agreement callbacks. Creating the dialog sets "key_need_agree". Each button runs the
 * action named in its func: "ok" stores the protocol, clears the flag, resets device state,
 * uploads acceptance and reports SUCCESS. "cancel" reports code 1 and still stores the protocol,
 * and "kill_process" reports code 5. Links in the displayed texts are opened through LoginPopup.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import cn.m4399.operate.ActivityLauncher;
import cn.m4399.operate.AppEnvironment;
import cn.m4399.operate.Callback;
import cn.m4399.operate.Prefs;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.common.dialog.BaseDialog.DialogBuilder;
import cn.m4399.operate.common.dialog.ContentDialog;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.component.LoginPopup;
import cn.m4399.operate.provider.GameConfig;
import cn.m4399.operate.provider.SdkContext;
import cn.m4399.operate.support.component.MaxHeightScrollView;

/**
 * The default dialog to show agreement.
 */
class AgreementDialog extends ContentDialog implements Callback<String> {
    private final AgreementInfo info;

    AgreementDialog(Activity activity, AgreementInfo info, Callback<Void> callback) {
        super(activity, createBuilder(info, callback));
        setOwnerActivity(activity);
        this.info = info;

        // Stays true until an "ok" click clears it, including while the dialog is merely open.
        Prefs.putBoolean("key_need_agree", true);
    }

    /**
     * Create {@link DialogBuilder} by the parameter of {@link AgreementInfo}.
     */
    private static DialogBuilder createBuilder(final AgreementInfo info, final Callback<Void> callback) {
        final DialogBuilder builder = new DialogBuilder();
        builder.setLayout(ResUtil.getLayoutId("m4399_ope_account_agreement_dialog"));
        builder.setWidth(ResUtil.dimen("m4399_dialog_width_medium"));
        // A null or empty name leaves the button label null; the text is otherwise rendered as
        // HTML.
        builder.setNegativeButton(TextUtils.isEmpty(info.cancelName) ? null : Html.fromHtml(info.cancelName), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onButtonClick(dialog, info.cancelFunc, callback);
            }
        });
        builder.setPositiveButton(TextUtils.isEmpty(info.okName) ? null : Html.fromHtml(info.okName), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onButtonClick(dialog, info.okFunc, callback);
            }
        });
        return builder;
    }

    private static void onButtonClick(DialogInterface dialog, String func, Callback<Void> callback) {
        // Read once per click; a null config or agreement only skips storing and uploading, not
        // the callback.
        GameConfig config = SdkContext.getInstance().getGameConfig();

        // Any func value other than the three handled cases returns without dismissing the dialog
        // or calling back.
        switch (func) {
            case "ok":
                // Acceptance needs a network connection; when offline a toast is shown and the
                // dialog stays open.
                if (!AppEnvironment.isNetworkAvailable()) {
                    ActivityLauncher.showToast(ResUtil.getString("m4399_ope_share_pic_down_error"));
                    return;
                }

                dialog.dismiss();
                if (config != null && config.agreement != null) {
                    // Saved before the upload, so that AgreementChecker.retryUpload reads the same
                    // protocol from Prefs.
                    Prefs.putString("key_auth_agreement_protocol", config.agreement.protocol);
                    Prefs.putBoolean("key_need_agree", false);
                    SdkContext.getInstance().resetDeviceSm();
                    // Report the status of agreement.
                    AgreementChecker.uploadAgreement(config.agreement.protocol);
                }

                // SUCCESS is reported even when the config was missing, so login goes on with
                // nothing stored.
                callback.onResult(LoginResult.SUCCESS);
                return;
            case "cancel":
                dialog.dismiss();
                // The callback runs before the protocol is stored, so code reacting to it at once
                // still sees the old Prefs value.
                callback.onResult(new LoginResult<>(1, false,
                        ResUtil.getString("m4399_ope_account_login_disagreement")));
                if (config != null && config.agreement != null) {
                    // Storing the protocol on cancel means an unchanged remote protocol is later
                    // treated as already handled.
                    Prefs.putString("key_auth_agreement_protocol", config.agreement.protocol);
                }
                return;
            case "kill_process":
                dialog.dismiss();
                // Code 5 is what the agreement dialog callbacks turn into a process exit.
                callback.onResult(new LoginResult<>(5, false, ResUtil.getString("m4399_ope_quit_game")));
                return;
        }
    }

    @Override // cn.m4399.operate.Callback
    public void onResult(LoginResult<String> result) {
        // Links in the title, content and read texts are opened over this dialog, with the link as
        // the data.
        LoginPopup.openLink(getOwnerActivity(), this, result.getData());
    }

    @Override
    protected void initViews() {
        MaxHeightScrollView scrollView = findViewById(ResUtil.getViewId("m4399_ope_id_msv_read"));
        // Caps the read area at 70dp; for example, density 2.0 gives a limit of 140px.
        int maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, ResUtil.resources().getDisplayMetrics());
        scrollView.setMaxHeightIntValue(maxHeight);
        AlignTextView title, content, read;
        title = findViewById(ResUtil.getViewId("m4399_ope_id_atv_title"));
        content = findViewById(ResUtil.getViewId("m4399_ope_id_atv_content"));
        read = findViewById(ResUtil.getViewId("m4399_ope_id_atv_read"));

        title.setAlignText(info.title, ResUtil.getColor("m4399_ope_color_333333"), 4.5f, 16);
        content.setAlignText(info.content, ResUtil.getColor("m4399_ope_color_333333"), 4.0f, 14);
        read.setAlignText(info.read, ResUtil.getColor("m4399_ope_color_666666"), 4.0f, 10);

        title.setOnALabelClick(this);
        content.setOnALabelClick(this);
        read.setOnALabelClick(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // It will shown in 500ms.
        final View placeholder = findViewById(ResUtil.getViewId("m4399_ope_id_agreement_placeholder"));
        // On every focus change the placeholder is hidden and then shown again 500ms later.
        placeholder.setVisibility(View.GONE);
        placeholder.postDelayed(new Runnable() {
            @Override
            public void run() {
                placeholder.setVisibility(View.VISIBLE);
            }
        }, 500);
    }
}
