package cn.m4399.operate;

import android.content.Context;
import android.content.res.Resources;

/**
 * Resources looked up by name in the game's package. An id is 0 when the name or the context is
 * missing.
 */
public class ResUtil {
    private static int lookup(String name, String type) {
        Context context = AppContext.getContext();
        if (context == null || name == null) {
            return 0;
        }
        // getIdentifier gives 0 for an unknown name, matching the missing cases above.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static Resources resources() {
        // Unlike lookup, this does not check the context, so with none it throws
        // NullPointerException.
        return AppContext.getContext().getResources();
    }

    public static int getStringId(String name) {
        return lookup(name, "string");
    }

    public static int getViewId(String name) {
        return lookup(name, "id");
    }

    public static int getLayoutId(String name) {
        return lookup(name, "layout");
    }

    public static int getDrawableId(String name) {
        return lookup(name, "drawable");
    }

    public static int getColorId(String name) {
        return lookup(name, "color");
    }

    public static int getDimenId(String name) {
        return lookup(name, "dimen");
    }

    public static int getStyleId(String name) {
        return lookup(name, "style");
    }

    public static int getAnimId(String name) {
        return lookup(name, "anim");
    }

    /**
     * The text of a string resource; "" when it is missing.
     */
    public static String getString(String name) {
        return getString(getStringId(name));
    }

    public static String getString(int id) {
        if (id == 0 || AppContext.getContext() == null) {
            return "";
        }
        return resources().getString(id);
    }

    public static String format(int id, Object... args) {
        if (id == 0 || AppContext.getContext() == null) {
            return "";
        }
        // The args fill the format placeholders of the string resource.
        return resources().getString(id, args);
    }

    /**
     * A colour value (ARGB); 0 when the colour is missing.
     */
    public static int getColor(String name) {
        int id = getColorId(name);
        // A missing colour returns 0, the same value as fully transparent black, so callers cannot
        // tell the two apart.
        return id == 0 ? 0 : resources().getColor(id);
    }

    /**
     * A dimension in pixels; 0 when the dimension is missing.
     */
    public static int dimen(String name) {
        return getDimensionPixelSize(getDimenId(name));
    }

    public static int getDimensionPixelSize(int id) {
        // The dimension is converted to whole pixels for the current display.
        return id == 0 ? 0 : resources().getDimensionPixelSize(id);
    }

    /**
     * The id itself when a resource has it, else 0.
     */
    public static int resolveId(int id) {
        try {
            // getResourceName throws for an id no resource has, including 0, and that case maps
            // the result to 0.
            resources().getResourceName(id);
            return id;
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    public static int getScreenWidth() {
        return resources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return resources().getDisplayMetrics().heightPixels;
    }
}
