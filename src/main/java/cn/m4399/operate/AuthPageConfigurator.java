/*
 * Prepares the authorization page of a login flow: configure parses the caller's style config into
 * the config holders and copies their values onto one page builder, and buildPage adjusts the
 * shown activity and returns that same builder. The apply methods only read values that parsing
 * filled in, so configure has to run before them, and buildPage reads sizeConfig, so it should
 * also follow configure. Each configurator owns a single builder, so repeated calls set properties
 * on the same instance.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import cn.m4399.operate.account.login.base.AccountManager;
import cn.m4399.operate.account.onekey.ui.dialog.AgreementDialog;

public class AuthPageConfigurator {
    final NavConfig navConfig = new NavConfig();
    final SizeConfig sizeConfig = new SizeConfig();
    final TextConfig textConfig = new TextConfig();
    final PrivacyCheckBoxAttrs checkBoxConfig = new PrivacyCheckBoxAttrs();
    final LogoConfig logoConfig = new LogoConfig();
    final SloganConfig sloganConfig = new SloganConfig();
    final LoadingIconParser dialogConfig = new LoadingIconParser();
    private final StyleHelper styleHelper = new StyleHelper();
    private final AuthPage.PageBuilder pageBuilder = new AuthPage.PageBuilder();

    public AuthPage.PageBuilder buildPage(Activity activity, LoginParams params) {
        // May be null when the layout lacks the container; the margin step is then skipped and the
        // null is still passed to ExtendViewUtil.attach.
        ViewGroup container = activity.findViewById(ResUtil.getViewId("ct_account_extend_view_container"));
        if (container != null) {
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                // Places the extra views 24 dp below the login button: offsetY 200 and height 44
                // give a top margin of 268 dp, converted to pixels.
                marginLayoutParams.topMargin = DensityUtils.dp2px(sizeConfig.offsetY + sizeConfig.height + 24);
                container.setLayoutParams(marginLayoutParams);
            }
        }

        // The page is one of the login's pages, so a cancel closes it.
        AccountManager.getInstance().getPageStack().add(activity);
        View returnView = activity.findViewById(ResUtil.getViewId("ct_account_nav_return"));
        if (returnView != null) {
            returnView.setClickable(true);
            // The return button does not finish the activity itself; it calls
            // AccountManager.cancel.
            returnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AccountManager.getInstance().cancel();
                }
            });
        }

        ExtendViewUtil.attach(container, params.getExtendViews());
        // Returns the field instance, the same builder configure filled in.
        return pageBuilder;
    }

    void applyTextLayout(AuthPage.PageBuilder builder) {
        // The button text color is set here and again inside setButtonText.
        builder.setButtonTextColor(textConfig.textColor);
        builder.setNumberOffsetY(sizeConfig.numberOffsetY);
        builder.setButtonText(textConfig.text, textConfig.textColor, textConfig.textSize, false);
        builder.setButtonOffsetY(sizeConfig.offsetY);
        builder.setButtonSize(ViewGroup.LayoutParams.MATCH_PARENT, sizeConfig.height);
        // Horizontal margins add the size and text paddings: marginLeft 16 plus extraMarginLeft 4
        // gives 20.
        builder.setButtonMargins(sizeConfig.marginLeft + textConfig.extraMarginLeft,
                sizeConfig.marginRight + textConfig.extraMarginRight);
    }

    void applyTitleLayout(AuthPage.PageBuilder builder, int backgroundColor) {
        // Runs first because the nav colors read below are the ones sloganConfig holds after
        // applyBackground.
        sloganConfig.applyBackground(backgroundColor);
        builder.setClauseLayout(ResUtil.getLayoutId("umcsdk_title_layout"), "ct_account_webview_return");
        builder.setClauseNavColor(sloganConfig.navBarColor);
        builder.setClauseNavTextColor(sloganConfig.navTextColor);
    }

    void applyCheckBoxLayout(AuthPage.PageBuilder builder, boolean checked, PrivacyGroup group) {
        builder.setCheckedImage(checkBoxConfig.checkedImage);
        builder.setUncheckedImage(checkBoxConfig.uncheckedImage);
        // Both images are set twice, the second time with a fixed 16 by 16 size.
        builder.setCheckBoxImages(checkBoxConfig.checkedImage, checkBoxConfig.uncheckedImage, 16, 16);
        builder.setPrivacyChecked(checked);
        // Fills privacyText and the clause slots from the privacy group; every read below depends
        // on it.
        logoConfig.apply(group);
        // Exactly four clause slots, indices 0 to 3, are passed whatever the group holds.
        builder.setPrivacyClauses(logoConfig.privacyText,
                logoConfig.clauseName(0), logoConfig.clauseUrl(0),
                logoConfig.clauseName(1), logoConfig.clauseUrl(1),
                logoConfig.clauseName(2), logoConfig.clauseUrl(2),
                logoConfig.clauseName(3), logoConfig.clauseUrl(3));
        builder.setPrivacyText(logoConfig.privacyTextSize, logoConfig.privacyTextColor,
                logoConfig.clauseTextColor(), false, false);
        builder.setClauseColors(logoConfig.privacyTextColor, logoConfig.clauseLinkColor());
        builder.setPrivacyMargins(16, 16);
        builder.setPrivacyOffsetY(24);
        builder.setPrivacyAlignment(0);
        builder.setPrivacyUncheckedToast(ResUtil.getString("cmsdk_privacy_unchecked_toast"));
        builder.setPrivacyTipEnabled(false);
    }

    public void configure(LoginParams params) {
        // Parsing fills the holders passed here, which the apply calls below read; sloganConfig is
        // not among them and is set only from the background color.
        styleHelper.parse(params.getStyleConfig(), navConfig, sizeConfig, textConfig, dialogConfig,
                checkBoxConfig, logoConfig);

        pageBuilder.setImmersive(true);
        pageBuilder.setFullScreen(true);
        pageBuilder.setThemeId(android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        pageBuilder.setAuthLayout(ResUtil.getLayoutId("umcsdk_auth_layout_4399"));

        pageBuilder.setStatusBar(0x333333, true);
        applyAgreementStyle(pageBuilder);
        applyTextLayout(pageBuilder);
        bindAgreementDialog(pageBuilder);
        applyCheckBoxLayout(pageBuilder, params.isPrivacyChecked(), params.getPrivacyGroup());
        applyTitleLayout(pageBuilder, params.getBackgroundColor());
    }

    void bindAgreementDialog(AuthPage.PageBuilder builder) {
        // The listener keeps one dialog reference: onStart shows a new AgreementDialog with the
        // parsed loading icon, and onEnd dismisses it if it is still showing.
        builder.setPageListener(new PageListener() {
            AgreementDialog dialog;

            @Override
            public void onEnd(Context context, JSONObject result) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }

            @Override
            public void onStart(Context context, JSONObject result) {
                dialog = new AgreementDialog(context, dialogConfig.loadingIcon);
                dialog.show();
            }
        });
    }

    void applyAgreementStyle(AuthPage.PageBuilder builder) {
        boolean enabled = true;
        builder.setNavColor(navConfig.barColor, enabled);
        builder.setNavText(navConfig.title);
        builder.setNavTextColor(navConfig.titleColor);
        // The title color also tints the return control.
        builder.setNavReturnColor(navConfig.titleColor);
    }
}
