/*
 * Renders an HTML string in a TextView with a given colour, text size and line spacing, justified
 * between words on Android O and later. setOnALabelClick only stores the callback. setAlignText
 * parses the HTML, replaces each URLSpan with a ClickableSpan over the same range, and installs
 * LinkMovementMethod so taps reach those spans. The callback is read at tap time, so it may be set
 * before or after the text.
 */
package cn.m4399.operate.component;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.Callback;
import cn.m4399.operate.LoginResult;

/**
 * A justified text view for server-sent HTML; a tap on an {@code <a>} label calls back SUCCESS
 * with the label's href.
 */
public class AlignTextView extends TextView {
    /**
     * Null until it is set; a tap on a link is then ignored instead of failing.
     */
    private Callback<String> labelCallback;

    public AlignTextView(Context context) {
        super(context);
    }

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlignTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnALabelClick(Callback<String> callback) {
        this.labelCallback = callback;
    }

    public void setAlignText(CharSequence html, int color, float lineSpacingDp, int textSizeSp) {
        setTextColor(color);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        // The spacing is given in dp and converted to pixels as extra space per line, while the
        // 1.0 multiplier keeps the font's own line height. For example, 4 dp on a density-2 screen
        // adds 8 px.
        setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineSpacingDp,
                getResources().getDisplayMetrics()), 1.0f);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
        SpannableStringBuilder text = new SpannableStringBuilder(
                Html.fromHtml(html == null ? "" : html.toString()));
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            final String href = span.getURL();
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // The URLSpan is removed first so that a tap does not also run its default behaviour
            // of opening the link.
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (labelCallback != null) {
                        labelCallback.onResult(new LoginResult<>(LoginResult.SUCCESS, href));
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
        // Without this movement method the clickable spans receive no touch events.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
