/*
 * Wraps the title and close views that are looked up by resource name inside a container, so a
 * dialog can set its title text and its close action.
 */
package cn.m4399.operate.common.dialog;

import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.ResUtil;

/**
 * The title row of a full-screen dialog: a title and a close button inside the given container.
 */
public class TitleBar {
    private final TextView title;
    private final View close;

    /**
     * Both ids must exist inside the container. A missing one leaves its field null, and the
     * matching setter would then throw a NullPointerException.
     */
    public TitleBar(View container) {
        title = container.findViewById(ResUtil.getViewId("m4399_ope_title_bar_title"));
        close = container.findViewById(ResUtil.getViewId("m4399_ope_title_bar_close"));
    }

    public void setTitle(int titleRes) {
        title.setText(titleRes);
    }

    public void setOnCloseListener(View.OnClickListener listener) {
        close.setOnClickListener(listener);
    }
}
