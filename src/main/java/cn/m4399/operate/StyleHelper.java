/*
 * Walks the compiled XML of a style layout once, from start to END_DOCUMENT, and lets each
 * AttrParser pick views by id. A view may be fed to several parsers.
 */
package cn.m4399.operate;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a style layout: hands the attributes of each view with an id to the parsers that target it.
 */
class StyleHelper {
    static final String ANDROID = "http://schemas.android.com/apk/res/android";

    void parse(int styleLayoutId, AttrParser... parsers) {
        // Id 0 means there is no style layout, so the parsers keep their defaults.
        if (styleLayoutId == 0) {
            return;
        }
        XmlResourceParser parser = ResUtil.resources().getLayout(styleLayoutId);
        try {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only start tags carry attributes; tags without an android:id, and all other
                // events, map to 0 and are skipped.
                int id = event == XmlPullParser.START_TAG ? parser.getAttributeResourceValue(ANDROID, "id", 0) : 0;
                if (id == 0) {
                    continue;
                }
                for (AttrParser attrParser : parsers) {
                    if (attrParser.isTarget(id)) {
                        attrParser.applyAttributes(parser);
                    }
                }
            }
        } catch (Exception e) {
            // A read error ends the walk; values already applied stay in the parsers.
            Logger.error("Style layout %s unreadable: %s", styleLayoutId, e);
        } finally {
            // Closed on every path, including after an error.
            parser.close();
        }
    }
}
