/*
 * Reads the login text view's attributes from the style layout. isTarget picks only that view, and
 * applyAttribute maps each known attribute onto a field and ignores the rest.
 */
package cn.m4399.operate;

import android.graphics.Color;

/**
 * The login button's text in the style layout (view ct_account_login_text): colour, text, size in
 * sp, and its side paddings in dp, which widen the button's margins.
 */
class TextConfig extends AttrParser {
    /**
     * When the layout omits an attribute, the defaults apply: white text at 16 sp and no extra
     * margins.
     */
    int textColor = Color.WHITE;
    String text = "";
    int textSize = 16;
    int extraMarginLeft;
    int extraMarginRight;

    @Override
    void applyAttribute(String name, String value, int resourceId) {
        if ("textColor".equals(name)) {
            textColor = parseColor(value, textColor);
        } else if ("text".equals(name)) {
            // Unlike the other attributes, text is parsed against the login text string resource
            // id rather than against its previous value.
            text = parseStringValue(value, ResUtil.getStringId("ct_account_login_text"));
        } else if ("textSize".equals(name)) {
            textSize = parseScaledDimension(value, textSize);
        } else if ("paddingLeft".equals(name)) {
            extraMarginLeft = parseDimension(value, extraMarginLeft);
        } else if ("paddingRight".equals(name)) {
            extraMarginRight = parseDimension(value, extraMarginRight);
        }
    }

    @Override
    boolean isTarget(int id) {
        return ResUtil.getViewId("ct_account_login_text") == id;
    }
}
