/*
 * Verifies that dialog setup hooks run at show time and that the builder decides which buttons
 * appear; it also covers LoadingDialog's static show and dismiss. FieldDialog records a final
 * field inside initViews. The field is assigned after super(), so it would read null if the hook
 * ran during construction.
 */
package cn.m4399.operate.common.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.ResUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogTest {
    static class FieldDialog extends MessageDialog {
        final String field;
        String seenInInitViews;

        FieldDialog(Activity activity, DialogBuilder builder) {
            super(activity, builder, "正文");
            field = "set after super()";
        }

        @Override
        protected void initViews() {
            seenInInitViews = field;
        }
    }

    @Test
    public void hooksRunAtShowAndButtonsFollowTheBuilder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.init(activity);
        final List<Integer> clicks = new ArrayList<>();
        BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder()
                .setTitle("标题")
                .setPositiveButton("确定", (dialog, which) -> clicks.add(which))
                .setNegativeButton("", null);
        FieldDialog dialog = new FieldDialog(activity, builder);
        dialog.show();
        assertEquals("set after super()", dialog.seenInInitViews);
        TextView message = dialog.findViewById(ResUtil.getViewId("m4399_ope_id_dialog_message"));
        assertEquals("正文", message.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(ResUtil.getViewId("m4399_ope_id_dialog_negative")).getVisibility());
        dialog.findViewById(ResUtil.getViewId("m4399_ope_id_dialog_positive")).performClick();
        assertEquals(Integer.valueOf(android.content.DialogInterface.BUTTON_POSITIVE), clicks.get(0));

        // LoadingDialog is shown and dismissed through static calls keyed by the activity, with a
        // string resource id for its text.
        LoadingDialog loading = (LoadingDialog) LoadingDialog.show(activity, ResUtil.getStringId("m4399_ope_request_error"));
        assertTrue(loading.isShowing());
        LoadingDialog.dismiss(activity);
        assertFalse(loading.isShowing());
    }
}
