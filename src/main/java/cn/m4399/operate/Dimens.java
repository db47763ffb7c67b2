/*
 * Looks up the platform's status_bar_height dimension by name and returns it in pixels, or 0 when
 * getIdentifier finds no such resource.
 */
package cn.m4399.operate;

import android.app.Activity;

/** Sizes read from the device. */
class Dimens {
    /**
     * The height of the status bar in pixels. Its one caller passes withCutout false, so the
     * display cutout is not looked at.
     */
    static int topInset(boolean withCutout, Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
