/*
 * Drives the one-tap login provider end to end against a local stub server under Robolectric: init
 * fetches a masked number, login starts CuLoginActivity from a plain host activity, and the page's
 * buttons, back key and privacy dialog decide what reaches the server and the callbacks. Each test
 * builds its own provider and config, and the stub server is stopped after every test. Provider
 * status codes collect in codes and login results in results, and the tests wait for those lists
 * to grow before asserting.
 */
package cn.m4399.operate.account.onekey.cu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.AuthCallback;
import cn.m4399.operate.AuthContext;
import cn.m4399.operate.Callback;
import cn.m4399.operate.LoginOptions;
import cn.m4399.operate.LoginParams;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.TestLoop;
import cn.m4399.operate.account.login.base.AccountManager;
import cn.m4399.operate.account.login.base.UnicomConfig;
import cn.m4399.operate.provider.UserModel;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CuLoginProviderTest {
    private StubServer server;
    private Activity game;
    /**
     * Codes passed to authCallback, in call order. JUnit creates a new test instance for each
     * test, so this list and results start empty every time.
     */
    private final List<Long> codes = new ArrayList<>();
    /**
     * Every result the AuthContext callback receives, in order. Index 0 is the first login and
     * index 1 is the later verifyUser result.
     */
    private final List<LoginResult<UserModel>> results = new ArrayList<>();
    private final AuthCallback authCallback = new AuthCallback() {
        @Override
        public void onResult(long code, String msg) {
            codes.add(code);
        }
    };

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = StubServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in and returns the login page the provider opened. */
    private CuLoginActivity openPage(CuLoginProvider provider, UnicomConfig config) throws Exception {
        return openPage(provider, config, true);
    }

    /**
     * Calls login with the given privacy flag, then waits until the provider has started an
     * activity from game. It rebuilds that activity from the captured intent, so the returned page
     * is fully created and resumed by Robolectric. The one-element array lets the lambda store the
     * intent it polled, because a plain local could not be assigned inside it.
     */
    private CuLoginActivity openPage(CuLoginProvider provider, UnicomConfig config, boolean checked) throws Exception {
        provider.login(game, config, new LoginParams().setPrivacyChecked(checked), new AuthContext(game, new Callback<UserModel>() {
            @Override
            public void onResult(LoginResult<UserModel> result) {
                results.add(result);
            }
        }), new LoginOptions());
        final Intent[] started = new Intent[1];
        TestLoop.until(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(CuLoginActivity.class, started[0]).setup().get();
    }

    @Test
    public void initThenLoginSignsInThroughTheServer() throws Exception {
        CuLoginProvider provider = new CuLoginProvider("cu_key", "cu_service");
        UnicomConfig config = new UnicomConfig("cu_app", "cu_app_key", "", "");
        // init answers asynchronously, so the test waits for the first code. It expects 0, and
        // then the masked number in getStatus and on the page.
        provider.init(config, authCallback);
        TestLoop.until(() -> !codes.isEmpty());
        assertEquals(Long.valueOf(0), codes.get(0));
        assertEquals("130****5678", provider.getStatus().getMaskedPhone());

        CuLoginActivity page = openPage(provider, config);
        TextView phone = page.findViewById(ResUtil.getViewId("ct_account_insensitive_phone"));
        assertEquals("130****5678", phone.getText().toString());
        // With the privacy box checked, clicking login goes straight to the server sign-in. The
        // result arrives asynchronously, hence the wait.
        page.findViewById(ResUtil.getViewId("ct_account_login_btn")).performClick();
        TestLoop.until(() -> !results.isEmpty());

        assertTrue(results.get(0).getMessage(), results.get(0).isSuccess());
        assertEquals("130****5678", results.get(0).getData().name);
        assertFalse(results.get(0).getData().uid.isEmpty());
        assertTrue(page.isFinishing());
        // The last request to the third-party login endpoint must carry the sdk name and the host
        // app's package name.
        assertEquals("unicom", server.last("/openapiv2/oauth-3rdLogin.html").param("sdk"));
        assertEquals(game.getPackageName(), server.last("/openapiv2/oauth-3rdLogin.html").param("packageName"));

        // The verify result comes back through the same login callback as results.get(1). It must
        // carry the uid from the first sign-in and send the given name as the username parameter.
        provider.verifyUser("2468");
        TestLoop.until(() -> results.size() == 2);
        assertEquals(results.get(0).getData().uid, results.get(1).getData().uid);
        assertEquals("2468", server.last("/openapiv2/oauth-3rdVerify.html").param("username"));
    }

    @Test
    public void backAndOtherWayCancelAndEmptyAppIdIsReported() throws Exception {
        CuLoginProvider provider = new CuLoginProvider("cu_key", "cu_service");
        UnicomConfig config = new UnicomConfig("cu_app", "cu_app_key", "", "");
        // preLogin on a provider that was never initialized reports 80103 at once, so no wait is
        // needed.
        provider.preLogin(authCallback);
        assertEquals(Long.valueOf(80103), codes.get(0));

        CuLoginActivity page = openPage(provider, config);
        // Pressing back on the page cancels with 80200 and finishes it, and the other-way button
        // below gives 80201. The null last request shows that neither path reached the login
        // endpoint.
        page.onBackPressed();
        TestLoop.until(() -> results.size() == 1);
        assertEquals(80200, results.get(0).getCode());
        assertTrue(page.isFinishing());

        page = openPage(provider, config);
        page.findViewById(ResUtil.getViewId("ct_account_other_login_way")).performClick();
        TestLoop.until(() -> results.size() == 2);
        assertEquals(80201, results.get(1).getCode());
        assertTrue(page.isFinishing());
        assertEquals(null, server.last("/openapiv2/oauth-3rdLogin.html"));

        // codes is cleared so that index 0 refers to the unconfigured provider. An empty app id is
        // rejected synchronously with 180 and leaves the provider uninitialized.
        codes.clear();
        CuLoginProvider unconfigured = new CuLoginProvider("cu_key", "cu_service");
        unconfigured.init(new UnicomConfig("", "cu_app_key", "", ""), authCallback);
        assertEquals(Long.valueOf(180), codes.get(0));
        assertFalse(unconfigured.isInitialized());
    }

    @Test
    public void uncheckedPrivacyAsksBeforeLogin() throws Exception {
        // The page opens with the privacy box unchecked, so clicking login must show a
        // confirmation dialog and deliver no result. Pressing the dialog's positive button then
        // checks the box and signs in.
        CuLoginActivity page = openPage(new CuLoginProvider("cu_key", "cu_service"), new UnicomConfig("cu_app", "cu_app_key", "", ""), false);
        page.findViewById(ResUtil.getViewId("ct_account_login_btn")).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(results.isEmpty());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestLoop.until(() -> !results.isEmpty());
        assertTrue(results.get(0).getMessage(), results.get(0).isSuccess());
        assertTrue(((CheckBox) page.findViewById(ResUtil.getViewId("ct_auth_privacy_checkbox"))).isChecked());
    }

    @Test
    public void newNumberIsRefusedWhenNewUsersAreBlocked() throws Exception {
        // The property is cleared in finally so the changed number cannot leak into later tests
        // when an assertion fails.
        System.setProperty("stub.sim.phone", "13099990000");
        try {
            CuLoginProvider provider = new CuLoginProvider("cu_key", "cu_service");
            // The config is built with a fifth argument. With it and this number, the second code,
            // which comes from preLogin after init, is expected to be 6.
            provider.init(new UnicomConfig("cu_app", "cu_app_key", "", "", "cu_key"), authCallback);
            TestLoop.until(() -> !codes.isEmpty());
            provider.preLogin(authCallback);
            TestLoop.until(() -> codes.size() == 2);
            assertEquals(Long.valueOf(6), codes.get(1));
        } finally {
            System.clearProperty("stub.sim.phone");
        }
    }

    @Test
    public void privacyPageShowsTheGivenDocument() {
        // No login flow runs here. The test only registers a provider with empty LoginParams in
        // AccountManager before it builds the page.
        AccountManager.getInstance().startLogin(new CuLoginProvider("cu_key", "cu_service"), null);
        ((CuLoginProvider) AccountManager.getInstance().getProvider()).config = new LoginParams();
        Intent intent = new Intent().putExtra("UcPrivacyContentActivity.KEY_TITLE", "服务条款")
                .putExtra("UcPrivacyContentActivity.KEY_ENTRY", "https://wo.example/privacy/unicom.html");
        // The title and entry extras become the title text and the URL the WebView loads, and the
        // return button finishes the page. The controller is destroyed at the end so the activity
        // does not outlive the test.
        ActivityController<CuPrivacyContentActivity> controller = Robolectric.buildActivity(CuPrivacyContentActivity.class, intent).setup();
        CuPrivacyContentActivity page = controller.get();
        assertEquals("服务条款", ((TextView) page.findViewById(ResUtil.getViewId("ct_account_webview_title"))).getText().toString());
        WebView web = page.findViewById(ResUtil.getViewId("ct_account_webview"));
        assertEquals("https://wo.example/privacy/unicom.html", shadowOf(web).getLastLoadedUrl());
        page.findViewById(ResUtil.getViewId("ct_account_webview_return")).performClick();
        assertTrue(page.isFinishing());
        controller.destroy();
    }
}
