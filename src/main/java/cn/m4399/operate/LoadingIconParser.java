/*
 * Picks the loading icon drawable for the view whose id is ct_account_login_loading, falling back
 * to a default drawable.
 */
package cn.m4399.operate;

class LoadingIconParser extends AttrParser {
    int loadingIcon;

    @Override
    void applyAttribute(String name, String value, int resource) {
        if ("src".equals(name)) {
            loadingIcon = resource;
        }

        // Runs after every attribute, so the fallback can be set before src is seen; a later src
        // attribute overwrites it.
        if (loadingIcon == 0) {
            loadingIcon = ResUtil.getDrawableId("ct_account_login_loading_icon");
        }
    }

    @Override
    boolean isTarget(int id) {
        return ResUtil.getViewId("ct_account_login_loading") == id;
    }
}
