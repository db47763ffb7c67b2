/*
 * Tests TianyiLoginProvider through the StubServer and AuthActivity. An init without a session
 * value fails at once with code 180 and leaves the provider uninitialized. A configured init and
 * preLogin each report 0 and expose the masked phone. Login opens AuthActivity showing the masked
 * phone, a checked privacy box and any extra view the params carry. Clicking the login button
 * posts seq and packageName to the third-party login endpoint, succeeds and finishes the page. A
 * later login's page holds only its own views, and pressing back there answers 80200 without any
 * log upload.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.chinatelecom.account.sdk.ui.AuthActivity;
import cn.m4399.operate.account.login.base.UnicomConfig;
import cn.m4399.operate.provider.UserModel;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TianyiLoginProviderTest {
    private StubServer server;
    private Activity game;
    /**
     * Both logins in the test add to this list, so index 0 is the clicked login and index 1 the
     * cancelled one.
     */
    private final List<LoginResult<UserModel>> results = new ArrayList<>();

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

    /**
     * Starts a login with the privacy box pre-checked and waits until the game activity launches
     * something. It then builds AuthActivity from that intent through setup, so the page is
     * created, started and resumed with its views in place.
     */
    private ActivityController<AuthActivity> openPage(TianyiLoginProvider provider, UnicomConfig config, LoginParams params) throws Exception {
        provider.login(game, config, params.setPrivacyChecked(true), new AuthContext(game, new Callback<UserModel>() {
            @Override
            public void onResult(LoginResult<UserModel> result) {
                results.add(result);
            }
        }), new LoginOptions());
        // A one-element array lets the lambda store the intent it polled, because a lambda cannot
        // assign a captured local.
        final Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so the loop stops on the first
        // new launch and openPage can run again later.
        TestLoop.until(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(AuthActivity.class, started[0]).setup();
    }

    @Test
    public void initLoginAndCancel() throws Exception {
        TianyiLoginProvider provider = new TianyiLoginProvider("ct_key", "ct_service");
        UnicomConfig config = new UnicomConfig("ct_app", "", "ct_secret", "ct_session");
        final List<Long> codes = new ArrayList<>();
        AuthCallback callback = new AuthCallback() {
            @Override
            public void onResult(long c, String msg) {
                codes.add(c);
            }
        };
        // The same callback is shared with the configured provider, so this failure lands at index
        // 0 and the later init and preLogin answers at 1 and 2.
        TianyiLoginProvider unconfigured = new TianyiLoginProvider("ct_key", "ct_service");
        unconfigured.init(new UnicomConfig("ct_app", "", "ct_secret", ""), callback);
        // No wait is needed here: an empty session value is refused before any request is made.
        assertEquals(Arrays.asList(180L), codes);
        assertFalse(unconfigured.isInitialized());

        provider.init(config, callback);
        TestLoop.until(() -> codes.size() == 2);
        assertEquals(0L, (long) codes.get(1));
        assertEquals("130****5678", provider.getStatus().getMaskedPhone());
        provider.preLogin(callback);
        TestLoop.until(() -> codes.size() == 3);
        assertEquals(0L, (long) codes.get(2));

        View extra = new View(game);
        ActivityController<AuthActivity> first = openPage(provider, config, new LoginParams().addExtendView(extra));
        AuthActivity page = first.get();
        // The extra view's root being the page's decor view shows the view was attached into the
        // page's window.
        assertSame(page.getWindow().getDecorView(), extra.getRootView());
        assertEquals("130****5678", ((TextView) page.findViewById(ResUtil.getViewId("ct_account_insensitive_phone"))).getText().toString());
        assertTrue(((CheckBox) page.findViewById(ResUtil.getViewId("ct_auth_privacy_checkbox"))).isChecked());
        page.findViewById(ResUtil.getViewId("ct_account_login_btn")).performClick();
        TestLoop.until(() -> !results.isEmpty());
        assertTrue(results.get(0).getMessage(), results.get(0).isSuccess());
        assertEquals("130****5678", results.get(0).getData().name);
        // The page finishes itself after a successful login; the test does not call finish.
        assertTrue(page.isFinishing());
        // The session value from the config is sent to the server as seq.
        assertEquals("ct_session", server.last("/openapiv2/oauth-3rdLogin.html").param("seq"));
        assertEquals(game.getPackageName(), server.last("/openapiv2/oauth-3rdLogin.html").param("packageName"));
        // The first page is destroyed before the second login opens.
        first.pause().stop().destroy();

        // The next login's page has its own views only: the closed page's listener is gone
        page = openPage(provider, config, new LoginParams()).get();
        assertNotSame(page.getWindow().getDecorView(), extra.getRootView());
        page.onBackPressed();
        TestLoop.until(() -> results.size() == 2);
        // 80200 is the cancel answer given on back press; the result list now holds exactly two
        // answers.
        assertEquals(80200, results.get(1).getCode());
        assertTrue(page.isFinishing());
        // Null here means the server recorded no request to the log path during the cancel.
        assertNull(server.last("/sdk/3rd-log.html"));
    }
}
