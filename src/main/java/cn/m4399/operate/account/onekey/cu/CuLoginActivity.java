/*
 * Shows the one-key login screen. It reads the masked phone number and access code from the
 * launching intent, takes layout settings and the result callback from the current
 * CuLoginProvider, and fills in the logo, brand, privacy text and buttons. The login tap, the back
 * button and the other-login link all end in finishLogin, each with its own code. finishLogin
 * restores the button, reports a LoginResult<String> to the provider's callback and decides
 * whether the screen closes. readIntent must run before setContentView, because the layout id
 * comes from the provider's config.
 */
package cn.m4399.operate.account.onekey.cu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.operate.Callback;
import cn.m4399.operate.ExtendViewUtil;
import cn.m4399.operate.LoginParams;
import cn.m4399.operate.PrivacyGroup;
import cn.m4399.operate.PrivacySpanBuilder;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.account.login.base.AccountManager;
import cn.m4399.operate.account.login.base.LoginTracker;
import cn.m4399.operate.account.login.base.PrivacyDialog;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.OperateRouter;

public class CuLoginActivity extends FragmentActivity {
    /**
     * Extra keys. CuLoginProvider.startLoginActivity writes under the same literal strings, so
     * both places must change together.
     */
    private static final String KEY_DESENSITISED_PHONE_NO = "UcLoginActivity.KEY_DESENSITISED_PHONE_NO";
    private static final String KEY_DESENSITISED_ACCESS_CODE = "UcLoginActivity.KEY_DESENSITISED_ACCESS_CODE";
    /**
     * Minimum gap in milliseconds between accepted login taps.
     */
    private static final int MIN_CLICK_DELAY_TIME = 2000;

    private LoginParams config;
    private Callback<String> loginListener;
    /**
     * Time of the last accepted tap. It starts at 0, so the first tap always passes the gap check.
     */
    private long lastClickTime;
    private String maskedPhone;
    private String accessCode;

    /**
     * A missing view is skipped, so a layout may leave out any bound view.
     */
    private void bindClick(int id, View.OnClickListener l) {
        View clickView = findViewById(id);
        if (clickView != null) {
            clickView.setClickable(true);
            clickView.setFocusable(true);
            clickView.setOnClickListener(l);
        }
    }

    private void finishLogin(LoginResult<Void> result) {
        findViewById(ResUtil.getViewId("ct_account_login_btn")).setEnabled(true);
        findViewById(ResUtil.getViewId("ct_account_login_text")).setVisibility(View.VISIBLE);
        ImageView loading = findViewById(ResUtil.getViewId("ct_account_login_loading"));
        loading.clearAnimation();
        loading.setVisibility(View.GONE);
        long code = result.getCode();
        // With no listener, the user only sees a toast and the result is reported nowhere.
        if (loginListener == null) {
            Toast.makeText(this, ResUtil.getStringId("m4399_login_error_no_login_listener"), Toast.LENGTH_SHORT)
                    .show();
        } else if (code == 0) {
            // Success carries the access code from the intent as data. A failure keeps its code
            // and message and carries empty data.
            loginListener.onResult(new LoginResult<String>(result.getCode(), true, "success", accessCode));
        } else {
            loginListener.onResult(new LoginResult<String>(result.getCode(), false, result.getMessage(), ""));
        }

        // The screen closes on success (0), other-login (80201) or back (80200). Any other code
        // closes it only when config asks for auto-finish and the other-login view is not visible,
        // which leaves a visible other-login option on screen.
        if (code == 0 ||
                code == 80201L ||
                code == 80200L ||
                (config.isAutoFinish() && !isOtherLoginShown()))
            finish();
    }

    private void openOperate(PrivacyGroup.PrivacyLink link) {
        OperateRouter.Builder builder = OperateRouter.builder();
        builder.setUrl(link.getUrl());
        builder.setTitle(link.getTitle());
        builder.start(this, OperateActivity.class);
    }

    private void handleLoginClick() {
        long time = System.currentTimeMillis();
        // Debounce with a strict check: a tap at 10000 ms is accepted, one at 11500 (gap 1500) is
        // dropped, and one at 12001 (gap 2001) is accepted; a gap of exactly 2000 is dropped.
        if (time - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = time;
            showLoading();
            // Reported as success at once, with no network step here; the provider's callback then
            // runs CuLoginResultTask, which sends the request.
            finishLogin(LoginResult.SUCCESS);
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            maskedPhone = intent.getStringExtra(KEY_DESENSITISED_PHONE_NO);
            accessCode = intent.getStringExtra(KEY_DESENSITISED_ACCESS_CODE);
        }
        if (TextUtils.isEmpty(maskedPhone)) {
            maskedPhone = getString(ResUtil.getStringId("ct_account_label_desensitise_phone_no_default"));
        }
        // Assumes AccountManager's current provider is a CuLoginProvider; any other type throws
        // ClassCastException.
        CuLoginProvider provider = (CuLoginProvider) AccountManager.getInstance().getProvider();
        config = provider.getConfig();
        loginListener = provider.getCallback();
    }

    private void setupPrivacyText() {
        TextView privacyView = findViewById(ResUtil.getViewId("ct_auth_privacy_text"));
        PrivacySpanBuilder builder = new PrivacySpanBuilder() {
            @Override
            public Activity getActivity(View view) {
                return CuLoginActivity.this;
            }

            @Override
            protected void onLinkClick(Activity activity, PrivacyGroup.PrivacyLink link) {
                openOperate(link);
            }
        };
        CharSequence text = builder.build(config);
        privacyView.setText(text);
        privacyView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyView.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    private void initViews() {
        bindClick(ResUtil.getViewId("ct_account_nav_return"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        bindClick(ResUtil.getViewId("ct_account_other_login_way"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishLogin(new LoginResult<Void>(80201,
                        false,
                        ResUtil.getStringId("unicom_message_80201")));
            }
        });

        ImageView logo = findViewById(ResUtil.getViewId("ct_account_app_logo"));
        // A configured logo resource wins. Otherwise the layout's own drawable is kept, and only
        // an empty logo view gets the app icon from LoginTracker.
        if (config.getLogoRes() != 0) {
            logo.setImageResource(config.getLogoRes());
        } else if (logo.getDrawable() == null) {
            logo.setImageResource(LoginTracker.getInstance().getAppIcon());
        }

        TextView phoneView = findViewById(ResUtil.getViewId("ct_account_insensitive_phone"));
        phoneView.setText(maskedPhone);

        // Set Cu brand logo.
        TextView brandView = findViewById(ResUtil.getViewId("ct_account_brand_view"));
        brandView.setText(ResUtil.getStringId("unicom_label_service_provider"));
        Drawable logoDrawable = getResources().getDrawable(ResUtil.getDrawableId("unicom_account_brand_logo"));
        brandView.setCompoundDrawablesWithIntrinsicBounds(logoDrawable, null, null, null);

        bindClick(ResUtil.getViewId("ct_account_login_btn"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CheckBox checkBox = findViewById(ResUtil.getViewId("ct_auth_privacy_checkbox"));
                // A checked box goes straight to the debounced login. Otherwise PrivacyDialog asks
                // first, and confirming both logs in and ticks the box, so the next tap skips the
                // dialog.
                if (checkBox.isChecked()) {
                    handleLoginClick();
                } else {
                    new PrivacyDialog(CuLoginActivity.this, config) {
                        @Override
                        public void onConfirm() {
                            handleLoginClick();
                            checkBox.setChecked(true);
                        }

                        @Override
                        public void onLinkClick(Activity activity, PrivacyGroup.PrivacyLink link) {
                            openOperate(link);
                        }
                    }.show();
                }
            }
        });

        setupPrivacyText();
        ExtendViewUtil.attach((ViewGroup) getWindow().getDecorView(),
                config.getExtendViews());
        CheckBox checkBox = findViewById(ResUtil.getViewId("ct_auth_privacy_checkbox"));
        checkBox.setChecked(config.isPrivacyChecked());
        AccountManager.getInstance().getPageStack().add(this);
    }

    /**
     * Disables the button and replaces its text with a spinning image; finishLogin undoes each of
     * these steps.
     */
    private void showLoading() {
        findViewById(ResUtil.getViewId("ct_account_login_btn")).setEnabled(false);
        findViewById(ResUtil.getViewId("ct_account_login_text")).setVisibility(View.GONE);
        ImageView loading = findViewById(ResUtil.getViewId("ct_account_login_loading"));
        loading.setVisibility(View.VISIBLE);
        Animation rotate = AnimationUtils.loadAnimation(this,
                ResUtil.getAnimId("ct_account_rotate_anim_iv"));
        loading.startAnimation(rotate);
    }

    /**
     * False when the layout lacks the view or the view is hidden or gone.
     */
    private boolean isOtherLoginShown() {
        View otherView = findViewById(ResUtil.getViewId("ct_account_other_login_way"));
        return otherView != null && otherView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(config.getFinishEnterAnim(), config.getFinishExitAnim());
    }

    @Override
    public void onBackPressed() {
        // The nav return button takes this path as well. super.onBackPressed runs first, and then
        // 80200 is reported, a code finishLogin always treats as closing.
        super.onBackPressed();

        finishLogin(new LoginResult<Void>(80200,
                false,
                ResUtil.getStringId("unicom_message_80200")));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();
        setContentView(config.getLayout());
        initViews();
    }
}
