/*
 * Tests how AuthPageConfigurator turns LoginParams and the style layout into an
 * AuthPage.PageBuilder. A login is started through AccountManager, and LoginTracker then records a
 * channel string id. The configurator is configured and the page is built, and the page fields and
 * the extend view container are checked. Tapping the nav return button must end the login with
 * code 80200 and finish the activity. A second test maps PrivacyGroup contents to an operator
 * privacy error string id.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.m4399.operate.account.login.base.AccountManager;
import cn.m4399.operate.account.login.base.LoginTracker;
import cn.m4399.operate.provider.UserModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AuthPageConfiguratorTest {
    @Test
    public void configureFillsThePageFromTheStyleLayout() throws Exception {
        // AppContext must be set before any ResUtil lookup, since layout, view and string ids are
        // resolved through it.
        AppContext.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Inflating the auth layout into the activity lets findViewById locate the extend view
        // container and the return button later on.
        activity.setContentView(ResUtil.getLayoutId("umcsdk_auth_layout_4399"));
        View extra = new View(activity);
        LoginParams params = new LoginParams().setPrivacyChecked(true).setBackgroundColor(Color.BLACK).addExtendView(extra);

        final List<LoginResult<UserModel>> results = new ArrayList<>();
        AccountManager.getInstance().startLogin(null, new AuthContext(activity, new Callback<UserModel>() {
            @Override
            public void onResult(LoginResult<UserModel> result) {
                results.add(result);
            }
        }));
        // Login tracking runs after startLogin and before configure, which is the order the
        // configurator reads them in.
        LoginTracker.track(ResUtil.getStringId("m4399_login_3rd_ct"));
        AuthPageConfigurator configurator = new AuthPageConfigurator();
        configurator.configure(params);
        AuthPage.PageBuilder page = configurator.buildPage(activity, params);

        assertEquals(ResUtil.getLayoutId("umcsdk_auth_layout_4399"), page.authLayout);
        assertEquals("一键登录", page.navText);
        assertEquals(0xFFFAFAFA, page.navColor);
        assertEquals(40, page.buttonOffsetY);
        assertEquals(24, page.numberOffsetY);
        assertEquals(44, page.buttonHeight);
        assertEquals(28, page.buttonMarginLeft);
        assertEquals("本机号码一键登录", page.buttonText);
        assertEquals(16, page.buttonTextSize);
        assertEquals("ct_account_auth_privacy_checked", page.checkedImage);
        assertEquals("ct_account_auth_privacy_uncheck", page.uncheckedImage);
        assertEquals("请先阅读并勾选协议", page.privacyUncheckedToast);
        assertEquals("《天翼账号服务与隐私协议》", page.clauseNames[0]);
        assertEquals(Color.WHITE, page.clauseNavTextColor);
        ViewGroup container = activity.findViewById(ResUtil.getViewId("ct_account_extend_view_container"));
        assertSame(container, extra.getParent());
        // The container sits below the button: 40 button offset, 44 button height and 24 number
        // offset add up to 108 dp, and the top margin must equal dp2px(108).
        assertEquals(DensityUtils.dp2px(40 + 44 + 24), ((ViewGroup.MarginLayoutParams) container.getLayoutParams()).topMargin);

        activity.findViewById(ResUtil.getViewId("ct_account_nav_return")).performClick();
        TestLoop.until(() -> !results.isEmpty());
        // The result is delivered asynchronously, so the test waits for it before checking the
        // code.
        assertEquals(80200, results.get(0).getCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void operatorPrivacyError() {
        AppContext.init(RuntimeEnvironment.getApplication());
        PrivacyGroup.PrivacyLink link = new PrivacyGroup.PrivacyLink("用户协议", 0, "https://m.example/terms.html");
        // With an OperatorPrivacy present there is no error, giving 0. Links without one give the
        // no-operator-privacy string id. A group with no links at all also gives 0.
        assertEquals(0, new PrivacyGroup("登录即同意", link, new PrivacyGroup.OperatorPrivacy(0)).getOperatorPrivacyError());
        assertEquals(ResUtil.getStringId("m4399_login_error_no_operator_privacy"),
                new PrivacyGroup("登录即同意", link).getOperatorPrivacyError());
        assertEquals(0, new PrivacyGroup("登录即同意").getOperatorPrivacyError());
    }
}
