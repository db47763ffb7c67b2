/*
 * Adds nothing to BaseDialog: the constructor forwards the activity and builder, so the builder
 * alone decides what the dialog contains.
 */
package cn.m4399.operate.common.dialog;

import android.app.Activity;

/**
 * A dialog whose content is the builder's layout; subclasses fill it in initViews.
 */
public class ContentDialog extends BaseDialog {
    public ContentDialog(Activity activity, DialogBuilder builder) {
        super(activity, builder);
    }
}
