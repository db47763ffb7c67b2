package cn.m4399.operate;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/** Sizes read from the device. */
class Dimens {
    /**
     * The height of the status bar in pixels; with withCutout, the display cutout's top inset when
     * that is higher.
     */
    static int topInset(boolean withCutout, Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int inset = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        if (withCutout && Build.VERSION.SDK_INT >= 28) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                inset = Math.max(inset, cutout.getSafeInsetTop());
            }
        }
        return inset;
    }
}
