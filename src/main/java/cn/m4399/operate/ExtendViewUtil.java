/*
 * Moves the game's extra views into a login page's extend container, falling back to the window's
 * decor view when the page has no view with that id.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Puts the game's extra views on a login page.
 */
public final class ExtendViewUtil {
    private ExtendViewUtil() {
    }

    /** Adds each view to the parent, taking it from any other parent; a null parent does nothing. */
    public static void attach(ViewGroup parent, List<View> views) {
        if (parent == null || views == null) {
            return;
        }
        for (View view : views) {
            // A view already in this parent is skipped, so calling attach again with the same list
            // adds nothing twice.
            if (view.getParent() == parent) {
                continue;
            }
            // addView throws for a view that still has a parent, so the view is removed from its
            // other parent first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            parent.addView(view);
        }
    }

    /** Attaches to the page's extend container, or to its decor view when it has none. */
    public static void apply(Activity activity, List<View> views) {
        ViewGroup container = activity.findViewById(ResUtil.getViewId("ct_account_extend_view_container"));
        attach(container != null ? container : (ViewGroup) activity.getWindow().getDecorView(), views);
    }
}
