package cn.m4399.operate;

/**
 * Collects the layout attributes of the privacy checkbox view.
 */
final class PrivacyCheckBoxAttrs extends AttrParser {
    int width;
    int height;
    String uncheckedImage;
    String checkedImage;

    @Override
    boolean isTarget(int item) {
        return ResUtil.getViewId("ct_auth_privacy_checkbox") == item;
    }

    @Override
    public String toString() {
        return "PrivacyCheckBox{" +
                "width=" + width +
                ", height=" + height +
                ", imgUnchecked='" + uncheckedImage + '\'' +
                ", imgChecked='" + checkedImage + '\'' +
                '}';
    }

    @Override
    void applyAttribute(String attr, String value, int bufferPosition) {
        if ("layout_width".equals(attr)) {
            // Width and height are parsed with the same argument of 14.
            width = parseDimension(value, 14);
        } else if ("layout_height".equals(attr)) {
            height = parseDimension(value, 14);
        } else if ("button".equals(attr)) {
            // Resolves both images from the attribute buffer position using the two resource names
            // below, then reads the results back.
            CheckImages images = new CheckImages();
            String unchecked = "ct_account_auth_privacy_uncheck";
            String checked = "ct_account_auth_privacy_checked";
            images.resolve(bufferPosition, unchecked, checked);
            uncheckedImage = images.unchecked;
            checkedImage = images.checked;
        }
    }
}
