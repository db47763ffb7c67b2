/*
 * Builds a PopupWindow through chained setters, then shows it through a static main-looper handler
 * after a delay and can dismiss it later. showTask reads the activity, gravity, offset and
 * duration only when it runs, so setters called before the delay ends still apply. Each bubble has
 * its own show and dismiss Runnables, so removeCallbacks cancels only this bubble's pending work.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.m4399.operate.provider.SdkContext;

/**
 * A floating banner over the SDK's current activity. Showing and dismissing run on the main looper.
 */
public class Bubble {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private final PopupWindow window = new PopupWindow();
    private int gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    private int yOffset;
    private long duration;

    private final Runnable showTask = new Runnable() {
        @Override
        public void run() {
            Activity activity = SdkContext.getInstance().getActivity();
            // Skips silently when there is no activity, the activity is finishing, or no view is
            // set; nothing retries.
            if (activity == null || activity.isFinishing() || window.getContentView() == null) {
                return;
            }
            // Anchored to the decor view, so gravity and yOffset place the bubble within the whole
            // window.
            window.showAtLocation(activity.getWindow().getDecorView(), gravity, 0, yOffset);
            if (duration > 0) {
                // The timer starts when the bubble appears, so setShowTime(3000, 500) shows it at
                // 500 ms and dismisses it at 3500 ms.
                dismissDelayed(duration);
            }
        }
    };

    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            // The guard makes a dismiss a no-op after an outside-touch close or a skipped show.
            if (window.isShowing()) {
                window.dismiss();
            }
        }
    };

    private Bubble() {
        // Wraps content both ways until setWidth replaces the width.
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static Bubble create() {
        return new Bubble();
    }

    public Bubble setView(View view) {
        window.setContentView(view);
        return this;
    }

    public Bubble setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public Bubble setAnimationStyle(int style) {
        window.setAnimationStyle(style);
        return this;
    }

    public Bubble setWidth(int px) {
        window.setWidth(px);
        return this;
    }

    public Bubble setYOffset(int px) {
        this.yOffset = px;
        return this;
    }

    /** A touch outside the bubble dismisses it. */
    public Bubble setTouchDismiss(boolean touchDismiss) {
        window.setOutsideTouchable(touchDismiss);
        return this;
    }

    /** Shows the bubble after delay ms and dismisses it duration ms later (0: stays until dismissed). */
    public Bubble setShowTime(long duration, long delay) {
        this.duration = duration;
        showDelayed(delay);
        return this;
    }

    public void showDelayed(long delay) {
        // Cancels any pending show first, so calling again restarts the delay instead of showing
        // twice.
        HANDLER.removeCallbacks(showTask);
        HANDLER.postDelayed(showTask, delay);
    }

    public void dismissDelayed(long delay) {
        // Cancels any pending dismiss first, so the latest delay alone decides when it closes.
        HANDLER.removeCallbacks(dismissTask);
        HANDLER.postDelayed(dismissTask, delay);
    }
}
