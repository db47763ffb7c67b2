/*
 * Reads the privacy checkbox's layout attributes: isTarget picks the view by its resource id, and
 * applyAttribute stores width, height and the checked and unchecked image names for the page
 * configuration. Attribute names other than the three handled are ignored.
 */
package cn.m4399.operate;

final class PrivacyCheckBoxAttrs extends AttrParser {
    int width;
    int height;
    String uncheckedImage;
    String checkedImage;

    @Override
    boolean isTarget(int id) {
        return ResUtil.getViewId("ct_auth_privacy_checkbox") == id;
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
    void applyAttribute(String name, String value, int resourceId) {
        if ("layout_width".equals(name)) {
            // Width and height are parsed the same way, each with 14 as the second argument to
            // parseDimension.
            width = parseDimension(value, 14);
        } else if ("layout_height".equals(name)) {
            height = parseDimension(value, 14);
        } else if ("button".equals(name)) {
            // Resolves both images from the button selector resource, with the two resource names
            // below as defaults, then reads the results back.
            CheckImages images = new CheckImages();
            String unchecked = "ct_account_auth_privacy_uncheck";
            String checked = "ct_account_auth_privacy_checked";
            images.resolve(resourceId, unchecked, checked);
            uncheckedImage = images.unchecked;
            checkedImage = images.checked;
        }
    }
}
