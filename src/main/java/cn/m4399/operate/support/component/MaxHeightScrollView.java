/*
 * Caps its measured height by rewriting the height spec before the normal ScrollView measure runs.
 */
package cn.m4399.operate.support.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView whose measured height never exceeds the maximum set (in px; 0 means no cap).
 */
public class MaxHeightScrollView extends ScrollView {
    private int maxHeight;

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeightIntValue(int maxHeight) {
        this.maxHeight = maxHeight;
        // requestLayout makes the new cap take effect on the next layout pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            // AT_MOST lets content shorter than the cap keep its own height. The parent's spec is
            // discarded, so the cap applies even where the parent would allow less. For example,
            // with a cap of 600, content of 400 measures 400 and content of 900 measures 600.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
