/*
 * A non-cancellable dialog whose whole content is one image, turning with a rotation animation
 * loaded from the resources.
 */
package cn.m4399.operate.account.onekey.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.m4399.operate.ResUtil;

/**
 * A modal with a turning loading icon, shown while a carrier auth page authorises.
 */
public class AgreementDialog extends Dialog {
    public AgreementDialog(Context context, int iconRes) {
        super(context);
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        setContentView(icon);
        // Back presses do not cancel it, so it stays until code dismisses it.
        setCancelable(false);
        icon.startAnimation(AnimationUtils.loadAnimation(context, ResUtil.getAnimId("ct_account_rotate_anim_iv")));
    }
}
