package cn.m4399.operate;

import android.graphics.Color;

/**
 * The privacy text of the style layout (view ct_auth_privacy_text): text, size in sp, colour and
 * link colour; apply fills the four clause slots from a privacy group.
 */
class LogoConfig extends AttrParser {
    String privacyText = "";
    int privacyTextSize = 12;
    int privacyTextColor = Color.GRAY;
    private int linkColor = Color.BLUE;
    private final String[] names = new String[4];
    private final String[] urls = new String[4];

    @Override
    void applyAttribute(String name, String value, int resourceId) {
        if ("text".equals(name)) {
            privacyText = parseStringValue(value, ResUtil.getStringId("ct_account_privacy_prefix"));
        } else if ("textSize".equals(name)) {
            privacyTextSize = parseScaledDimension(value, privacyTextSize);
        } else if ("textColor".equals(name)) {
            privacyTextColor = parseColor(value, privacyTextColor);
        } else if ("textColorLink".equals(name)) {
            linkColor = parseColor(value, linkColor);
        }
    }

    @Override
    boolean isTarget(int id) {
        return ResUtil.getViewId("ct_auth_privacy_text") == id;
    }

    /**
     * Slot i takes item i only when it is a link: a group of a link and a plain item fills slot 0
     * with the link's name and url and leaves slots 1 to 3 as empty strings, as a null group
     * leaves all four. Items past the fourth are ignored.
     */
    void apply(PrivacyGroup group) {
        PrivacyGroup.PrivacyItem[] items = group == null ? new PrivacyGroup.PrivacyItem[0] : group.getOperators();
        for (int slot = 0; slot < names.length; slot++) {
            boolean link = slot < items.length && items[slot] instanceof PrivacyGroup.PrivacyLink;
            names[slot] = link ? items[slot].getName() : "";
            urls[slot] = link ? ((PrivacyGroup.PrivacyLink) items[slot]).getUrl() : "";
        }
    }

    /**
     * The slot must be 0 to 3; any other index throws ArrayIndexOutOfBoundsException.
     */
    String clauseName(int slot) {
        return names[slot];
    }

    String clauseUrl(int slot) {
        return urls[slot];
    }

    int clauseTextColor() {
        return privacyTextColor;
    }

    int clauseLinkColor() {
        return linkColor;
    }
}
