/*
 * resolve fills both names with the defaults, then scans the selector XML's item tags and replaces
 * a name with the entry name of each drawable it finds.
 */
package cn.m4399.operate;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * The checked and unchecked drawable names of a checkbox's button selector.
 */
class CheckImages {
    String unchecked;
    String checked;

    /** Reads the selector's items; a missing or unreadable one keeps the default name. */
    void resolve(int buttonResId, String defaultUnchecked, String defaultChecked) {
        unchecked = defaultUnchecked;
        checked = defaultChecked;
        // 0 means no selector, so the defaults stand.
        if (buttonResId == 0) {
            return;
        }
        XmlResourceParser parser = null;
        try {
            parser = ResUtil.resources().getXml(buttonResId);
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only item start tags with a drawable reference in StyleHelper.ANDROID's
                // namespace count; other events and items without one are skipped.
                int drawable = event == XmlPullParser.START_TAG && "item".equals(parser.getName())
                        ? parser.getAttributeResourceValue(StyleHelper.ANDROID, "drawable", 0) : 0;
                if (drawable == 0) {
                    continue;
                }
                // An item without state_checked, or with it false, sets unchecked; a later item of
                // the same kind overrides an earlier one.
                if (parser.getAttributeBooleanValue(StyleHelper.ANDROID, "state_checked", false)) {
                    checked = AttrParser.resourceEntryName(drawable, defaultChecked);
                } else {
                    unchecked = AttrParser.resourceEntryName(drawable, defaultUnchecked);
                }
            }
        } catch (Exception e) {
            // Names resolved before the failure stay, and the rest keep their defaults.
            Logger.error("Checkbox selector %s unreadable: %s", buttonResId, e);
        } finally {
            // Closes the parser on both the normal and the failed path.
            if (parser != null) {
                parser.close();
            }
        }
    }
}
