/*
 * A thin BaseDialog subclass whose constructors can also set the inherited message field. The
 * message comes either as text or as a string resource that ResUtil resolves.
 */
package cn.m4399.operate.common.dialog;

import android.app.Activity;

import cn.m4399.operate.ResUtil;

/**
 * A title, a message and up to two buttons.
 */
public class MessageDialog extends BaseDialog {
    public MessageDialog(Activity activity, DialogBuilder builder) {
        super(activity, builder);
    }

    public MessageDialog(Activity activity, DialogBuilder builder, CharSequence message) {
        super(activity, builder);
        this.message = message;
    }

    public MessageDialog(Activity activity, DialogBuilder builder, int messageRes) {
        // The resource id is turned into text here, then handled exactly like the CharSequence
        // overload.
        this(activity, builder, ResUtil.getString(messageRes));
    }
}
