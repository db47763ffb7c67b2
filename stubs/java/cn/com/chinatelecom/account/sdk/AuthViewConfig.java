/*
 * Stand-in for the China Telecom one-key login SDK's auth-page view config: the app's own layout for
 * the SDK's auth page and the ids of the views the SDK drives in it (0 when the layout has none).
 */
package cn.com.chinatelecom.account.sdk;

import android.widget.CompoundButton;

public class AuthViewConfig {
    public final int layoutId;
    public final int numberViewId;
    public final int loginButtonId;
    public final int privacyCheckBoxId;
    public final int privacyTextId;
    public final int navReturnId;
    public final int otherLoginId;
    public final CompoundButton.OnCheckedChangeListener privacyListener;

    private AuthViewConfig(Builder b) {
        layoutId = b.layoutId;
        numberViewId = b.numberViewId;
        loginButtonId = b.loginButtonId;
        privacyCheckBoxId = b.privacyCheckBoxId;
        privacyTextId = b.privacyTextId;
        navReturnId = b.navReturnId;
        otherLoginId = b.otherLoginId;
        privacyListener = b.privacyListener;
    }

    public static class Builder {
        private int layoutId, numberViewId, loginButtonId, privacyCheckBoxId, privacyTextId, navReturnId, otherLoginId;
        private CompoundButton.OnCheckedChangeListener privacyListener;

        public Builder setAuthActivityLayoutId(int id) {
            layoutId = id;
            return this;
        }

        public Builder setNumberViewId(int id) {
            numberViewId = id;
            return this;
        }

        public Builder setLoginButtonId(int id) {
            loginButtonId = id;
            return this;
        }

        public Builder setPrivacyCheckBoxId(int id, CompoundButton.OnCheckedChangeListener listener) {
            privacyCheckBoxId = id;
            privacyListener = listener;
            return this;
        }

        public Builder setPrivacyTextViewId(int id) {
            privacyTextId = id;
            return this;
        }

        public Builder setNavReturnId(int id) {
            navReturnId = id;
            return this;
        }

        public Builder setOtherLoginId(int id) {
            otherLoginId = id;
            return this;
        }

        public AuthViewConfig build() {
            return new AuthViewConfig(this);
        }
    }
}
