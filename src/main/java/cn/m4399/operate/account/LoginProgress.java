/*
 * Keeps one static spinner attached to the content view of SdkContext's current activity.
 * setVisible rebuilds it when the activity has changed and only toggles it while it is still on
 * the same one. hide detaches it and forgets it.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.m4399.operate.provider.SdkContext;

/**
 * The login progress indicator: a spinner over the SDK's current activity, apart from the loading
 * dialog.
 */
class LoginProgress {
    private static ProgressBar progress;

    static void setVisible(boolean visible) {
        Activity activity = SdkContext.getInstance().getActivity();
        // A spinner on another activity, or no spinner, is dropped first; a new one is made only
        // to show it on a live activity.
        if (progress == null || progress.getContext() != activity) {
            hide();
            if (!visible || activity == null || activity.isFinishing()) {
                return;
            }
            progress = new ProgressBar(activity);
            progress.setIndeterminate(true);
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        progress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    static void hide() {
        if (progress != null && progress.getParent() instanceof ViewGroup) {
            ((ViewGroup) progress.getParent()).removeView(progress);
        }
        // Nulled even when it had no parent, so the next setVisible creates a new one.
        progress = null;
    }
}
