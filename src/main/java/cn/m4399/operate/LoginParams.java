/*
 * Holds the one-key login page settings behind chained setters that return this. The defaults come
 * from ResUtil lookups made when the instance is created. The extra params map and the extend view
 * list are returned as the live collections, so changes made through a getter reach this instance.
 */
package cn.m4399.operate;

import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game's settings for the one-key login page. A new instance holds usable defaults: the SDK's
 * login page, which is also the style layout, the carrier's privacy policy and no animations.
 */
public class LoginParams {
    private int layout = ResUtil.getLayoutId("ct_account_login_layout");
    /**
     * privacyLayout keeps this default, since no method here changes it.
     */
    private int privacyLayout = ResUtil.getLayoutId("ct_account_privacy_layout");
    /**
     * styleConfig copies the default layout id once. setLayout doesn't touch it, so layout and
     * style can differ after either setter.
     */
    private int styleConfig = layout;
    /**
     * The four animation ids start at 0 and no method of this class changes them.
     */
    private int startEnterAnim;
    private int startExitAnim;
    private int finishEnterAnim;
    private int finishExitAnim;
    /**
     * autoFinish is the only flag on by default; privacyChecked starts false.
     */
    private boolean autoFinish = true;
    private boolean privacyChecked;
    private int logoRes;
    private int backgroundColor = Color.WHITE;
    private final Map<String, String> extraParams = new HashMap<>();
    private final List<View> extendViews = new ArrayList<>();
    /**
     * The default group pairs the privacy prefix text with the title string's resource id;
     * setPrivacyGroup replaces it whole.
     */
    private PrivacyGroup privacyGroup = new PrivacyGroup(ResUtil.getString("ct_account_privacy_prefix"),
            new PrivacyGroup.OperatorPrivacy(ResUtil.getStringId("ct_account_privacy_title")));

    public LoginParams setLayout(int layout) {
        this.layout = layout;
        return this;
    }

    public LoginParams setStyleConfig(int styleLayout) {
        this.styleConfig = styleLayout;
        return this;
    }

    public LoginParams setAutoFinish(boolean autoFinish) {
        this.autoFinish = autoFinish;
        return this;
    }

    public LoginParams setPrivacyChecked(boolean privacyChecked) {
        this.privacyChecked = privacyChecked;
        return this;
    }

    public LoginParams setLogoRes(int logoRes) {
        this.logoRes = logoRes;
        return this;
    }

    public LoginParams setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public LoginParams setPrivacyGroup(PrivacyGroup privacyGroup) {
        this.privacyGroup = privacyGroup;
        return this;
    }

    public LoginParams putExtraParam(String key, String value) {
        // A repeated key replaces the earlier value.
        extraParams.put(key, value);
        return this;
    }

    public LoginParams addExtendView(View view) {
        // Views keep the order they were added in, and a view added twice is stored twice.
        extendViews.add(view);
        return this;
    }

    public int getLayout() {
        return layout;
    }

    public int getPrivacyLayout() {
        return privacyLayout;
    }

    public int getStyleConfig() {
        return styleConfig;
    }

    public int getStartEnterAnim() {
        return startEnterAnim;
    }

    public int getStartExitAnim() {
        return startExitAnim;
    }

    public int getFinishEnterAnim() {
        return finishEnterAnim;
    }

    public int getFinishExitAnim() {
        return finishExitAnim;
    }

    public boolean isAutoFinish() {
        return autoFinish;
    }

    public boolean isPrivacyChecked() {
        return privacyChecked;
    }

    public int getLogoRes() {
        return logoRes;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public Map<String, String> getExtraParams() {
        // The live map, not a copy: a caller's puts show up in this instance.
        return extraParams;
    }

    public List<View> getExtendViews() {
        return extendViews;
    }

    public PrivacyGroup getPrivacyGroup() {
        return privacyGroup;
    }
}
