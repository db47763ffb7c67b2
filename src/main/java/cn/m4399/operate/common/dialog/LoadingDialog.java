/*
 * Shows a loading dialog built from a fixed layout and a message resource, and keeps at most one
 * per activity in a weak map. show first dismisses whatever is recorded for that activity, then
 * shows the new dialog and records it. dismiss removes the record and closes the dialog only if it
 * is still showing. A touch outside the dialog never closes it.
 */
package cn.m4399.operate.common.dialog;

import android.app.Activity;
import android.app.Dialog;

import java.util.Map;
import java.util.WeakHashMap;

import cn.m4399.operate.ResUtil;

/**
 * A progress indicator with a message. The static show/dismiss keep one per activity.
 */
public class LoadingDialog extends BaseDialog {
    /**
     * Weak keys let a finished activity's entry be dropped by the garbage collector even if
     * dismiss is never called for it.
     */
    private static final Map<Activity, LoadingDialog> SHOWN = new WeakHashMap<>();

    public LoadingDialog(Activity activity, int messageRes) {
        super(activity, new DialogBuilder()
                .setLayout(ResUtil.getLayoutId("m4399_ope_dialog_loading"))
                .setMessage(ResUtil.getString(messageRes)));
        setCanceledOnTouchOutside(false);
    }

    public static Dialog show(Activity activity, int messageRes) {
        // Dismissing first keeps the one-per-activity rule, so a second show replaces the earlier
        // dialog instead of stacking on top of it.
        dismiss(activity);
        LoadingDialog dialog = new LoadingDialog(activity, messageRes);
        dialog.show();
        SHOWN.put(activity, dialog);
        return dialog;
    }

    public static void dismiss(Activity activity) {
        LoadingDialog dialog = SHOWN.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
