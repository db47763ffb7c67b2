/*
 * Shared base for the verification dialogs. It sets every builder to full width with a fullscreen,
 * no-title theme before the base dialog is built. It also gives each subclass a title bar whose
 * close button ends the dialog and reports a cancel result to the stored callback.
 */
package cn.m4399.operate.account.verify;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.operate.Callback;
import cn.m4399.operate.NetUtils;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.common.dialog.BaseDialog;
import cn.m4399.operate.common.dialog.BaseDialog.DialogBuilder;
import cn.m4399.operate.common.dialog.TitleBar;

abstract class BaseVerifyDialog extends BaseDialog {
    protected final Callback<VerifyResult> callback;

    public BaseVerifyDialog(Activity activity, DialogBuilder builder, Callback<VerifyResult> callback) {
        // configure runs inside the super call, so the builder is changed before BaseDialog
        // receives it.
        super(activity, configure(builder));
        this.callback = callback;
        setOwnerActivity(activity);
    }

    private static DialogBuilder configure(DialogBuilder builder) {
        builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        builder.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        return builder;
    }

    @Override
    protected void onPrepare() {

    }

    @Override
    protected void initViews() {
        NetUtils.adaptWindow(this);
        TitleBar titleBar = new TitleBar(findViewById(ResUtil.getViewId("m4399_ope_fragment_container")));
        titleBar.setTitle(ResUtil.getStringId("m4399_ope_verify_dialog_title"));
        titleBar.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls BaseDialog's dismiss directly, skipping any subclass override. It then
                // reports code 3 with a false flag and the cancel text id, reading callback at
                // click time rather than when the listener is set.
                BaseVerifyDialog.super.dismiss();
                callback.onResult(new LoginResult<>(3, false, ResUtil.getStringId("m4399_ope_verify_cancelled")));
            }
        });
    }
}
