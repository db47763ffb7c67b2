/*
 * Collects layout sizes from the style layout for two views. StyleHelper first calls isTarget with
 * a view's id, which records whether that view is the masked number. It then calls
 * applyAttributes, which feeds that view's attributes to applyAttribute, and the recorded flag
 * routes each one.
 */
package cn.m4399.operate;

/**
 * Sizes of the style layout, in dp: the login button's top offset, height and side margins, and
 * the masked number's top offset.
 */
class SizeConfig extends AttrParser {
    int offsetY;
    /**
     * The button height stays 44 when the layout gives none.
     */
    int height = 44;
    int numberOffsetY;
    int marginLeft;
    int marginRight;
    private boolean number;

    @Override
    void applyAttribute(String name, String value, int resourceId) {
        if ("layout_marginTop".equals(name)) {
            if (number) {
                numberOffsetY = parseDimension(value, numberOffsetY);
            } else {
                offsetY = parseDimension(value, offsetY);
            }
        } else if (number) {
            // Every attribute of the number view other than layout_marginTop stops here, so it
            // never touches the button's height or margins.
            return;
        } else if ("layout_height".equals(name)) {
            height = parseDimension(value, height);
        } else if ("layout_marginLeft".equals(name)) {
            marginLeft = parseDimension(value, marginLeft);
        } else if ("layout_marginRight".equals(name)) {
            marginRight = parseDimension(value, marginRight);
        }
    }

    /** Targets the login button and the masked number, and remembers which one comes next. */
    @Override
    boolean isTarget(int id) {
        number = ResUtil.getViewId("ct_account_insensitive_phone") == id;
        return number || ResUtil.getViewId("ct_account_login_btn") == id;
    }
}
