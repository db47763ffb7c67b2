/*
 * Base for parsers that read the attributes of the current XML element and pass each name, value
 * and resource id to a subclass. Static helpers turn attribute strings into colors, dimensions and
 * text. They accept either a literal or an "@"-prefixed numeric resource id, and fall back to the
 * given default when anything throws, including a null value.
 */
package cn.m4399.operate;

import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.DisplayMetrics;

abstract class AttrParser {
    /**
     * Computed once, when the class loads, as display height in pixels divided by density and then
     * truncated.
     */
    protected static int screenHeightDp = computeScreenHeightDp();

    static int computeScreenHeightDp() {
        DisplayMetrics dm = ResUtil.resources().getDisplayMetrics();
        return (int) (dm.heightPixels / dm.density);
    }

    static int parseColor(String value, int defaultColor) {
        try {
            if (value.startsWith("@")) {
                // The "@" is stripped and the rest is parsed as a decimal id, e.g. "@123" gives
                // resource id 123.
                final int id = Integer.parseInt(value.replace("@", ""));
                return ResUtil.resources().getColor(id);
            }
            return Color.parseColor(value);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return defaultColor;
    }

    static String resourceEntryName(int id, String defaultName) {
        try {
            return ResUtil.resources().getResourceEntryName(id);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return defaultName;
    }

    static int parseDimension(String value, int defaultDimension) {
        try {
            // "16.5dip" gives 16 because the cast truncates the fraction. A resource reference is
            // read in pixels and converted back to dip. Any other form, such as "12px", returns
            // the default.
            if (value.endsWith("dip")) {
                return (int) Float.parseFloat(value.replace("dip", ""));
            } else if (value.startsWith("@")) {
                final int id = Integer.parseInt(value.replace("@", ""));
                return DensityUtils.pxToDip(ResUtil.getDimensionPixelSize(id));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return defaultDimension;
    }

    /**
     * defaultString is a resource id, and it is resolved only when parsing throws.
     */
    static String parseStringValue(String value, int defaultString) {
        try {
            if (value.startsWith("@")) {
                final int id = Integer.parseInt(value.replace("@", ""));
                return ResUtil.getString(id);
            }
            return value;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return ResUtil.getString(defaultString);
    }

    static int parseScaledDimension(String value, int defaultDimension) {
        try {
            // Same as parseDimension but for an "sp" suffix; a resource reference is still
            // converted with pxToDip.
            if (value.endsWith("sp")) {
                return (int) Float.parseFloat(value.replace("sp", ""));
            } else if (value.startsWith("@")) {
                final int id = Integer.parseInt(value.replace("@", ""));
                return DensityUtils.pxToDip(ResUtil.getDimensionPixelSize(id));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return defaultDimension;
    }

    void applyAttributes(XmlResourceParser parser) {
        // A resource id of 0 is passed when the attribute is not a resource reference.
        for (int i = 0, c = parser.getAttributeCount(); i < c; i++) {
            applyAttribute(parser.getAttributeName(i), parser.getAttributeValue(i),
                    parser.getAttributeResourceValue(i, 0));
        }
    }

    abstract void applyAttribute(String name, String value, int resourceId);

    abstract boolean isTarget(int id);
}
