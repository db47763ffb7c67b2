/*
 * Builds every SDK dialog from a DialogBuilder: the constructor takes the theme and message, and
 * onCreate applies the layout, texts, buttons and width before the subclass hooks run. The order
 * in onCreate matters. onPrepare runs before setContentView, so it can still change the message;
 * initViews runs last, when every bound view exists. Views missing from a layout are skipped, so a
 * layout may leave out the title, the message or either button.
 */
package cn.m4399.operate.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.m4399.operate.ResUtil;

/**
 * The SDK's dialog base. The content is the builder's layout (else the message layout); views with
 * the ids m4399_ope_id_dialog_title, _message, _positive and _negative get the builder's texts and
 * buttons, and a button without a label is hidden. onPrepare and initViews run at the first show.
 */
public class BaseDialog extends Dialog {
    protected final DialogBuilder builder;
    /**
     * Copied from the builder at construction so subclasses can replace it before onCreate binds
     * it; the builder's own message is not read again.
     */
    protected CharSequence message;

    public BaseDialog(Activity activity, DialogBuilder builder) {
        // theme is 0 when never set, which lets Dialog pick its default theme.
        super(activity, builder.theme);
        this.builder = builder;
        this.message = builder.message;
        setOwnerActivity(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, since Android needs window features set before content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        onPrepare();
        // A layout of 0 means none was set, and the message layout is used instead.
        setContentView(builder.layout != 0 ? builder.layout : ResUtil.getLayoutId("m4399_ope_dialog_message"));
        bindText("m4399_ope_id_dialog_title", builder.title);
        // Binds this.message, not builder.message, so a change made in onPrepare is what shows.
        bindText("m4399_ope_id_dialog_message", message);
        bindButton("m4399_ope_id_dialog_positive", builder.positiveText, builder.positiveListener, BUTTON_POSITIVE);
        bindButton("m4399_ope_id_dialog_negative", builder.negativeText, builder.negativeListener, BUTTON_NEGATIVE);
        // Only a non-zero width is applied. For example, -1 is MATCH_PARENT and fills the screen
        // width, while 0 keeps the theme's width.
        if (builder.width != 0 && getWindow() != null) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.width = builder.width;
            getWindow().setAttributes(attributes);
        }
        initViews();
    }

    /**
     * Hook that runs before the content view is set, so no views can be found yet.
     */
    protected void onPrepare() {
    }

    /**
     * Hook that runs after every builder value is bound; subclasses find and wire their own views
     * here.
     */
    protected void initViews() {
    }

    /**
     * An id missing from the current layout is ignored.
     */
    protected void setTipsText(int viewId, CharSequence text) {
        TextView view = findViewById(viewId);
        if (view != null) {
            view.setText(text);
        }
    }

    private void bindText(String idName, CharSequence text) {
        TextView view = findViewById(ResUtil.getViewId(idName));
        if (view != null) {
            view.setText(text);
            // Null or empty text hides the view; for example, a dialog without a title shows no
            // title row.
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    private void bindButton(String idName, CharSequence label, final DialogInterface.OnClickListener listener, final int which) {
        TextView button = findViewById(ResUtil.getViewId(idName));
        if (button == null) {
            return;
        }
        // The label decides visibility, so a button with a listener but no label is still hidden.
        bindText(idName, label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the button just dismisses; a listener has to dismiss the
                // dialog itself if it should close.
                if (listener != null) {
                    listener.onClick(BaseDialog.this, which);
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Texts, buttons, layout, width (px, -1 for the full width) and theme of a dialog.
     */
    public static class DialogBuilder {
        CharSequence title;
        CharSequence message;
        CharSequence positiveText;
        CharSequence negativeText;
        DialogInterface.OnClickListener positiveListener;
        DialogInterface.OnClickListener negativeListener;
        /**
         * 0 means no layout was set, and the message layout is used.
         */
        int layout;
        /**
         * 0 keeps the theme's width.
         */
        int width;
        int theme;

        public DialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setTitle(int titleRes) {
            return setTitle(ResUtil.getString(titleRes));
        }

        public DialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public DialogBuilder setLayout(int layout) {
            this.layout = layout;
            return this;
        }

        public DialogBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public DialogBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public DialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public DialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public DialogBuilder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
            return setNegativeButton(ResUtil.getString(textRes), listener);
        }

        /**
         * The single button of a dialog.
         */
        public DialogBuilder setButton(CharSequence text, DialogInterface.OnClickListener listener) {
            // The same as a positive button; the negative one stays unset and hidden unless it is
            // set separately.
            return setPositiveButton(text, listener);
        }
    }
}
