package cn.m4399.operate;

import android.graphics.Color;

/**
 * The nav bar of the style layout (view ct_account_nav_title): bar colour, title and its colour.
 */
class NavConfig extends AttrParser {
    int barColor = Color.WHITE;
    String title = "";
    int titleColor = Color.BLACK;

    @Override
    void applyAttribute(String name, String value, int resourceId) {
        if ("background".equals(name)) {
            barColor = parseColor(value, barColor);
        } else if ("text".equals(name)) {
            title = parseStringValue(value, ResUtil.getStringId("ct_account_nav_title"));
        } else if ("textColor".equals(name)) {
            titleColor = parseColor(value, titleColor);
        }
    }

    @Override
    boolean isTarget(int id) {
        return ResUtil.getViewId("ct_account_nav_title") == id;
    }
}
