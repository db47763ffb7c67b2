/*
 * Holds only the nested PageBuilder; the private constructor keeps AuthPage itself from being
 * created. PageBuilder is a mutable bag of package-visible fields filled by void setters with no
 * checks, so unset fields keep Java defaults of 0, false or null. Code in the same package reads
 * the fields directly. Several setters write the same field, and the last call wins.
 */
package cn.m4399.operate;

/**
 * The look of a carrier auth page, as its SDK's theme builder takes it. Sizes are in dp, text
 * sizes in sp, images are drawable names.
 */
public final class AuthPage {
    private AuthPage() {
    }

    public static class PageBuilder {
        boolean immersive;
        boolean fullScreen;
        int themeId;
        int authLayout;
        int statusBarColor;
        boolean statusBarLightText;
        int navColor;
        boolean navEnabled;
        String navText;
        int navTextColor;
        int navReturnColor;
        int buttonTextColor;
        String buttonText;
        int buttonTextSize;
        boolean buttonTextBold;
        int buttonOffsetY;
        int buttonWidth;
        int buttonHeight;
        int buttonMarginLeft;
        int buttonMarginRight;
        int numberOffsetY;
        String checkedImage;
        String uncheckedImage;
        int checkBoxWidth;
        int checkBoxHeight;
        boolean privacyChecked;
        String privacyText;
        /**
         * Final arrays of exactly four slots: setPrivacyClauses overwrites their contents but
         * never replaces the arrays.
         */
        final String[] clauseNames = new String[4];
        final String[] clauseUrls = new String[4];
        int privacyTextSize;
        int privacyTextColor;
        int clauseTextColor;
        boolean privacyTextBold;
        boolean privacyBookMarks;
        int clauseBaseColor;
        int clauseLinkColor;
        int privacyMarginLeft;
        int privacyMarginRight;
        int privacyOffsetY;
        int privacyAlignment;
        boolean privacyTipEnabled;
        String privacyUncheckedToast;
        int clauseLayout;
        String clauseReturnId;
        int clauseNavColor;
        int clauseNavTextColor;
        PageListener pageListener;

        public void setImmersive(boolean immersive) {
            this.immersive = immersive;
        }

        public void setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
        }

        public void setThemeId(int themeId) {
            this.themeId = themeId;
        }

        public void setAuthLayout(int layoutId) {
            this.authLayout = layoutId;
        }

        public void setStatusBar(int color, boolean lightText) {
            this.statusBarColor = color;
            this.statusBarLightText = lightText;
        }

        public void setNavColor(int color, boolean enabled) {
            this.navColor = color;
            this.navEnabled = enabled;
        }

        public void setNavText(String text) {
            this.navText = text;
        }

        public void setNavTextColor(int color) {
            this.navTextColor = color;
        }

        public void setNavReturnColor(int color) {
            this.navReturnColor = color;
        }

        /**
         * Writes the same buttonTextColor that setButtonText sets, so whichever runs later decides
         * the color.
         */
        public void setButtonTextColor(int color) {
            this.buttonTextColor = color;
        }

        /**
         * Replaces all four button text fields at once, including any color set earlier by
         * setButtonTextColor.
         */
        public void setButtonText(String text, int color, int size, boolean bold) {
            this.buttonText = text;
            this.buttonTextColor = color;
            this.buttonTextSize = size;
            this.buttonTextBold = bold;
        }

        public void setButtonOffsetY(int offsetY) {
            this.buttonOffsetY = offsetY;
        }

        public void setButtonSize(int width, int height) {
            this.buttonWidth = width;
            this.buttonHeight = height;
        }

        public void setButtonMargins(int left, int right) {
            this.buttonMarginLeft = left;
            this.buttonMarginRight = right;
        }

        public void setNumberOffsetY(int offsetY) {
            this.numberOffsetY = offsetY;
        }

        /**
         * setCheckBoxImages also writes checkedImage, so the later call wins; the same holds for
         * setUncheckedImage.
         */
        public void setCheckedImage(String drawableName) {
            this.checkedImage = drawableName;
        }

        public void setUncheckedImage(String drawableName) {
            this.uncheckedImage = drawableName;
        }

        /**
         * Sets both image names and the checkbox size in one call, overriding earlier single image
         * setters.
         */
        public void setCheckBoxImages(String checked, String unchecked, int width, int height) {
            this.checkedImage = checked;
            this.uncheckedImage = unchecked;
            this.checkBoxWidth = width;
            this.checkBoxHeight = height;
        }

        public void setPrivacyChecked(boolean checked) {
            this.privacyChecked = checked;
        }

        /**
         * Takes exactly four name and URL pairs and copies them in order into the fixed arrays;
         * unused slots are passed and stored as null, and every call replaces all four. e.g.
         * (text, "A", u0, "B", u1, null, null, null, null) leaves clauseNames as A, B, null, null.
         */
        public void setPrivacyClauses(String text, String name0, String url0, String name1, String url1,
                                      String name2, String url2, String name3, String url3) {
            this.privacyText = text;
            // Temporary arrays let one arraycopy per list fill the four slots.
            String[] names = {name0, name1, name2, name3};
            String[] urls = {url0, url1, url2, url3};
            System.arraycopy(names, 0, clauseNames, 0, 4);
            System.arraycopy(urls, 0, clauseUrls, 0, 4);
        }

        /**
         * clauseColor goes to clauseTextColor, a separate field from the base and link colors that
         * setClauseColors stores.
         */
        public void setPrivacyText(int size, int color, int clauseColor, boolean bold, boolean bookMarks) {
            this.privacyTextSize = size;
            this.privacyTextColor = color;
            this.clauseTextColor = clauseColor;
            this.privacyTextBold = bold;
            this.privacyBookMarks = bookMarks;
        }

        public void setClauseColors(int base, int link) {
            this.clauseBaseColor = base;
            this.clauseLinkColor = link;
        }

        public void setPrivacyMargins(int left, int right) {
            this.privacyMarginLeft = left;
            this.privacyMarginRight = right;
        }

        public void setPrivacyOffsetY(int offsetY) {
            this.privacyOffsetY = offsetY;
        }

        public void setPrivacyAlignment(int alignment) {
            this.privacyAlignment = alignment;
        }

        public void setPrivacyTipEnabled(boolean enabled) {
            this.privacyTipEnabled = enabled;
        }

        public void setPrivacyUncheckedToast(String toast) {
            this.privacyUncheckedToast = toast;
        }

        /**
         * The return view is given by name, not by id, so whoever reads clauseReturnId must
         * resolve it.
         */
        public void setClauseLayout(int layoutId, String returnViewIdName) {
            this.clauseLayout = layoutId;
            this.clauseReturnId = returnViewIdName;
        }

        public void setClauseNavColor(int color) {
            this.clauseNavColor = color;
        }

        public void setClauseNavTextColor(int color) {
            this.clauseNavTextColor = color;
        }

        public void setPageListener(PageListener listener) {
            this.pageListener = listener;
        }
    }
}
