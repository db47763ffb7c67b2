/*
 * buildViewConfig inflates the login layout once to see which optional views it holds, then passes
 * their ids, or 0 for the missing ones, to AuthViewConfig. buildAuthConfig builds the privacy text
 * through a PrivacySpanBuilder whose links open in OperateActivity. privacyChecked is reset from
 * the params on each buildViewConfig and then tracks the checkbox.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import cn.com.chinatelecom.account.sdk.AuthPageConfig;
import cn.com.chinatelecom.account.sdk.AuthViewConfig;
import cn.m4399.operate.component.OperateActivity;

/**
 * Hands the game's login page to the Telecom SDK's auth page: the layout, the views found in it,
 * and the privacy text. privacyChecked follows the page's checkbox.
 */
public class AuthViewBuilder {
    private static final int TIMEOUT = 5000;

    private final LayoutInflater inflater;
    /**
     * Starts from params in buildViewConfig and then follows each checkbox change, so it holds the
     * current state.
     */
    boolean privacyChecked;

    public AuthViewBuilder(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public AuthViewConfig buildViewConfig(LoginParams params) {
        privacyChecked = params.isPrivacyChecked();
        // The inflated page is used only for idIn lookups and is not handed to the SDK.
        View page = inflater.inflate(params.getLayout(), null);
        // The number view and login button ids are passed without checking the page, unlike the
        // optional views below.
        return new AuthViewConfig.Builder()
                .setAuthActivityLayoutId(params.getLayout())
                .setNumberViewId(ResUtil.getViewId("ct_account_insensitive_phone"))
                .setLoginButtonId(ResUtil.getViewId("ct_account_login_btn"))
                .setPrivacyCheckBoxId(idIn(page, "ct_auth_privacy_checkbox"), new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Runs on every toggle, keeping privacyChecked in step with the checkbox.
                        privacyChecked = isChecked;
                    }
                })
                .setPrivacyTextViewId(idIn(page, "ct_auth_privacy_text"))
                .setNavReturnId(idIn(page, "ct_account_nav_return"))
                .setOtherLoginId(idIn(page, "ct_account_other_login_way"))
                .build();
    }

    public AuthPageConfig buildAuthConfig(LoginParams params) {
        // TIMEOUT is the first AuthPageConfig argument; the span builder's build(params) supplies
        // the privacy text.
        return new AuthPageConfig(TIMEOUT, new PrivacySpanBuilder() {
            @Override
            protected void onLinkClick(Activity activity, PrivacyGroup.PrivacyLink link) {
                // Each clicked link opens in OperateActivity with the link's URL and title.
                OperateRouter.Builder builder = OperateRouter.builder();
                builder.setUrl(link.getUrl());
                builder.setTitle(link.getTitle());
                builder.start(activity, OperateActivity.class);
            }
        }.build(params));
    }

    /** The view's id when the page holds it, else 0. */
    private static int idIn(View page, String name) {
        int id = ResUtil.getViewId(name);
        // A layout may lack an optional view; e.g. a page without ct_account_other_login_way
        // yields 0 for setOtherLoginId.
        return page.findViewById(id) != null ? id : 0;
    }
}
