/*
 * Singleton holding the string id of the current carrier's name, set by track. The resource
 * getters choose between two string sets by isTelecom, and the other two getters pass through to
 * SdkContext and the app info.
 */
package cn.m4399.operate.account.login.base;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.provider.SdkContext;

/**
 * Remembers the carrier of the current one-key login, for its privacy policy, labels and logs.
 */
public class LoginTracker {
    private static final LoginTracker INSTANCE = new LoginTracker();

    /**
     * 0 until track is called; 0, and any id other than the ct name's, selects the non-telecom
     * strings.
     */
    private int carrier;

    public static LoginTracker getInstance() {
        return INSTANCE;
    }

    /** Records the carrier by its name's string id (m4399_login_3rd_uc or m4399_login_3rd_ct). */
    public static void track(int carrierNameId) {
        INSTANCE.carrier = carrierNameId;
    }

    public static String getCanalId() {
        return SdkContext.getInstance().getCanalId();
    }

    public int getAppIcon() {
        // The host app's own icon resource, which ViewHelper puts on the auth page logo.
        return AppContext.getContext().getApplicationInfo().icon;
    }

    public int privacyNameId() {
        return ResUtil.getStringId(isTelecom() ? "ct_account_privacy_name_telecom" : "ct_account_privacy_name_unicom");
    }

    public int privacyUrlId() {
        return ResUtil.getStringId(isTelecom() ? "m4399_login_privacy_protocol_telecom" : "m4399_login_privacy_protocol_unicom");
    }

    public int providerLabelId() {
        return ResUtil.getStringId(isTelecom() ? "telecom_label_service_provider" : "unicom_label_service_provider");
    }

    private boolean isTelecom() {
        // The 0 check keeps an untracked carrier from matching even if the ct name resource
        // resolves to 0.
        return carrier != 0 && carrier == ResUtil.getStringId("m4399_login_3rd_ct");
    }
}
