/*
 * Groups privacy items for display under either a name or a numeric title, depending on which
 * constructor is used. Items are plain named entries, links with a URL, or the operator privacy
 * link. The operator link formats its name and URL from resource ids that the login tracker
 * supplies each time they are read. getOperatorPrivacyError checks that a non-empty group contains
 * an operator privacy entry.
 */
package cn.m4399.operate;

import cn.m4399.operate.account.login.base.LoginTracker;

/**
 * 隐私权益组
 */
public class PrivacyGroup {
    private String name;
    private int type;
    private PrivacyItem[] operators = new PrivacyItem[0];

    public PrivacyGroup(String privacyName, PrivacyItem... operators) {
        this.name = privacyName;
        // A null varargs array keeps the empty default, so getOperators never returns null.
        if (operators != null) this.operators = operators;
    }

    public PrivacyGroup(int groupTitle, PrivacyItem... operators) {
        this.type = groupTitle;
        if (operators != null) this.operators = operators;
    }

    private static int resolveResource(int resIdName) {
        // A zero id is kept as zero instead of being resolved.
        return resIdName == 0 ? 0 : ResUtil.resolveId(resIdName);
    }

    private static String formatString(int resId, Object... args) {
        return ResUtil.format(resId, args);
    }

    public PrivacyItem[] getOperators() {
        return operators;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public final int getOperatorPrivacyError() {
        // An empty group returns 0, meaning no error. Otherwise the error string id is returned
        // unless some item is an OperatorPrivacy.
        if (operators.length == 0) return 0;

        for (PrivacyItem item : operators) {
            if (item instanceof OperatorPrivacy) {
                return 0;
            }
        }

        return ResUtil.getStringId("m4399_login_error_no_operator_privacy");
    }

    public static class PrivacyItem {
        protected final String name;
        protected final int type;

        public PrivacyItem(String name, int type) {
            this.name = name;
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /**
         * Returns the same value as getType.
         */
        public int getTitle() {
            return type;
        }

        public String getName() {
            return name;
        }
    }

    public static class PrivacyLink extends PrivacyItem {
        protected final String url;

        public PrivacyLink(String name, int title, String url) {
            super(name, title);
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            return "Privacy{" +
                    "name='" + name + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    public static class OperatorPrivacy extends PrivacyLink {
        public OperatorPrivacy(int title) {
            // Name and URL are left empty here because the overrides below compute them on every
            // call.
            super("", resolveResource(title), "");
        }

        @Override
        public String getName() {
            return formatString(
                    ResUtil.getStringId("ct_account_fmt_link_privacy_span"),
                    formatString(LoginTracker.getInstance().privacyNameId()));
        }

        @Override
        public String getUrl() {
            return formatString(LoginTracker.getInstance().privacyUrlId());
        }
    }
}
