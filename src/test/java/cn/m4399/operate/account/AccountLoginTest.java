/*
 * Tests AccountLogin and the flows around it under Robolectric against StubServer. The flows are
 * the agreement dialog, the web login page, login with a saved user, switch and relogin, the
 * game-center OAuth relay with a verify round, the protocol notice with upload retry, the error
 * UI, and quick login by device phone. setUp builds a game Activity and runs SDK init, which
 * fetches the game config the flows read. Tests that change server switches through
 * AccountEndpoints call init again. Helpers wait for dialogs and started intents, drive pages as a
 * user would, and collect every LoginResult in order.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import cn.m4399.operate.Callback;
import cn.m4399.operate.GameInfo;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.OperateRouter;
import cn.m4399.operate.Prefs;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.SdkConfig2;
import cn.m4399.operate.TestLoop;
import cn.m4399.operate.common.dialog.ContentDialog;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.provider.SdkContext;
import cn.m4399.operate.provider.UserManager;
import cn.m4399.operate.provider.UserModel;
import com.m4399.gamecenter.OAuthActivity;
import stubs.server.AccountEndpoints;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
    /**
     * Each login in a test appends one answer here, so indexes follow the order in which logins
     * answered.
     */
    final List<LoginResult<UserModel>> results = new ArrayList<>();
    ActivityController<Activity> game;
    Activity activity;
    StubServer server;

    @Before
    public void setUp() throws Exception {
        // The game info is set before init, so init's config request is made for this game.
        SdkConfig2.getInstance().setGameInfo(new GameInfo("g-account", "key-account"));
        server = StubServer.start();
        game = Robolectric.buildActivity(Activity.class).setup();
        activity = game.get();
        init();
    }

    /** Inits the SDK, which fetches the game config (agreement protocol, game-center switches). */
    void init() throws InterruptedException {
        final List<LoginResult<Void>> init = new ArrayList<>();
        SdkContext.getInstance().initSdk(activity, init::add);
        TestLoop.until(() -> !init.isEmpty());
        assertTrue(init.get(0).isSuccess());
    }

    /** Leaves no user, heartbeat or lifecycle hook of this game behind for the next tests. */
    @After
    public void tearDown() {
        SdkContext.getInstance().getAntiAddiction().clearSession();
        SdkContext.getInstance().clearUser();
        // Destroying the game activity ends the hooks tied to its lifecycle, so nothing from this
        // test reacts to the next test's activity.
        game.pause().stop().destroy();
        // server is null when the test called stopServer, which has already stopped it.
        if (server != null) {
            server.stop();
        }
    }

    /** Stops the stand-in server; the SDK's requests still go to its address and find nobody. */
    void stopServer() {
        server.stop();
        // Pointing the SDK at the stopped server's address makes its requests fail with a
        // connection error rather than reach any other host.
        System.setProperty("operate.server", server.url());
        server = null;
    }

    /**
     * Waits until the most recent dialog is of the given type and showing, then returns it;
     * passing Dialog.class accepts any dialog.
     */
    static <T extends Dialog> T awaitDialog(Class<T> type) throws InterruptedException {
        TestLoop.until(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    static void click(Dialog dialog, String idName) {
        dialog.findViewById(ResUtil.getViewId(idName)).performClick();
    }

    /**
     * Returns the next intent the game activity started. getNextStartedActivity consumes it, so
     * successive calls see successive launches.
     */
    Intent awaitStarted() throws InterruptedException {
        final Intent[] next = new Intent[1];
        TestLoop.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    /** Plays the login page as its form would: posts the credentials, then follows the redirect. */
    String submitLoginPage(Intent page, String username, String password) throws Exception {
        // The page intent opens OperateActivity, whose content fragment view is the WebView that
        // loaded the login URL. The URL's ticket ties the form post to this login.
        FragmentActivity host = Robolectric.buildActivity(OperateActivity.class, page).setup().get();
        WebView web = (WebView) host.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/openapiv2/oauth-loginsubmit.html").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("ticket=" + url.getQueryParameter("ticket") + "&username=" + username + "&password=" + password).getBytes("UTF-8"));
        }
        JSONObject reply;
        try (InputStream in = connection.getInputStream()) {
            // The \A delimiter makes Scanner read the whole body as one token.
            reply = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        // Only a 200 reply carries a redirect. Feeding it to the page's WebViewClient is how the
        // SDK learns the login result; other replies leave the page open and return the server's
        // message.
        if (reply.getInt("code") == 200) {
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, reply.getJSONObject("result").getString("redirect"));
        }
        return reply.optString("message");
    }

    /** Logs player1 in through the agreement dialog and the account login page. */
    void firstLogin() throws Exception {
        AccountLogin.login(activity, 21, results::add);
        // The positive button accepts the agreement; only then is the login page started.
        click(awaitDialog(AgreementDialog.class), "m4399_ope_id_dialog_positive");
        Intent page = awaitStarted();
        assertEquals(ResUtil.getString("m4399_ope_account_login"), page.getStringExtra(OperateRouter.KEY_TITLE));
        // A wrong password returns the server's error text and no result, so the same page can be
        // submitted again.
        assertEquals("账号或密码错误", submitLoginPage(page, "player1", "wrong"));
        assertTrue(results.isEmpty());
        submitLoginPage(page, "player1", "pass1");
        TestLoop.until(() -> !results.isEmpty());
    }

    @Test
    public void firstLoginAgreesThenLogsInThroughTheAccountPage() throws Exception {
        firstLogin();
        LoginResult<UserModel> result = results.get(0);
        // 16 is the code these tests expect from a successful account login.
        assertEquals(16, result.getCode());
        assertTrue(result.isSuccess());
        assertEquals("10001", result.getData().uid);
        assertEquals("10001", SdkContext.getInstance().getUser().uid);
        // The history holds only the username typed on the page.
        assertEquals("player1", AccountHistory.getHistoryAccounts());
        assertNotNull(server.last("/openapiv2/protocol-agree.html"));
        // Advancing the main looper 1.1 s lets the delayed welcome popup appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        PopupWindow greeting = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(greeting.isShowing());
        assertEquals("player1，欢迎回来", ((TextView) greeting.getContentView()).getText().toString());
    }

    @Test
    public void cancelledAgreementGivesCode24() throws Exception {
        AccountLogin.login(activity, 21, results::add);
        // The negative button refuses the agreement: code 24 with the disagreement message, and no
        // login page is started.
        click(awaitDialog(AgreementDialog.class), "m4399_ope_id_dialog_negative");
        TestLoop.until(() -> !results.isEmpty());
        assertEquals(24, results.get(0).getCode());
        assertFalse(results.get(0).isSuccess());
        assertEquals(ResUtil.getString("m4399_ope_account_login_disagreement"), results.get(0).getMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unreachableAgreementGivesCode24() throws Exception {
        // With the server stopped, the agreement step cannot complete, and the login answers with
        // the same code 24 as a refusal.
        stopServer();
        AccountLogin.login(activity, 21, results::add);
        TestLoop.until(() -> !results.isEmpty());
        assertEquals(24, results.get(0).getCode());
        assertFalse(results.get(0).isSuccess());
    }

    @Test
    public void switchLoginAndReloginUseTheSwitchTitleAndAction() throws Exception {
        firstLogin();
        final List<LoginResult<Void>> switched = new ArrayList<>();
        // A switch login reports twice: the user result into results, and the switch outcome into
        // switched.
        AccountLogin.loginWithAgreement(activity, 22, results::add, switched::add);
        Intent page = awaitStarted();
        assertEquals(ResUtil.getString("m4399_ope_account_switch"), page.getStringExtra(OperateRouter.KEY_TITLE));
        // An oauth-check request was recorded, and it carried no access_token even though player1
        // is logged in.
        assertNull(server.last("/openapiv2/oauth-check.html").param("access_token"));
        submitLoginPage(page, "player2", "pass2");
        TestLoop.until(() -> results.size() > 1 && !switched.isEmpty());
        assertEquals(16, results.get(1).getCode());
        assertEquals("10002", results.get(1).getData().uid);
        assertTrue(switched.get(0).isSuccess());
        // After the switch, player2 comes first in the history, ahead of player1.
        assertEquals("player2,player1", AccountHistory.getHistoryAccounts());

        AccountEndpoints.setGameBoxEnabled(true);
        installGameCenter();
        // Re-running init refetches the config, so relogin sees the game-box switch and the
        // installed game center.
        init();
        AccountLogin.relogin(activity, 22, results::add);
        Intent relay = awaitStarted();
        // With the game center available, relogin starts the relay fragment instead of the web
        // page, using a non-zero theme.
        assertEquals(LoginRelayFragment.class.getName(), relay.getStringExtra(OperateRouter.KEY_FRAGMENT));
        assertTrue(relay.getIntExtra(OperateRouter.KEY_THEME, 0) != 0);
        Intent gameCenter = startRelay(relay);
        assertEquals("com.m4399.gamecenter.action.SWITCH_USER", gameCenter.getAction());
        assertEquals("com.m4399.gamecenter", gameCenter.getPackage());
    }

    void installGameCenter() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.m4399.gamecenter";
        info.applicationInfo = new ApplicationInfo();
        // The package manager lists the game center only after installPackage; both package names
        // must match.
        info.applicationInfo.packageName = info.packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * Set by startRelay so tests can feed activity results back to the relay page.
     */
    FragmentActivity relayHost;

    /** Shows the relay page and returns the intent it sent to the game center. */
    Intent startRelay(Intent relay) {
        relayHost = Robolectric.buildActivity(OperateActivity.class, relay).setup().get();
        // The relay page starts the game center for a result; this returns that intent.
        return shadowOf(relayHost).getNextStartedActivityForResult().intent;
    }

    /** The user a new process restores from Prefs: loadUser of a fresh UserManager. */
    static UserModel restoredUser() throws Exception {
        final List<LoginResult<UserModel>> restored = new ArrayList<>();
        Method loadUser = UserManager.class.getDeclaredMethod("loadUser", Callback.class);
        loadUser.setAccessible(true);
        loadUser.invoke(new UserManager(), (Callback<UserModel>) restored::add);
        return restored.get(0).getData();
    }

    @Test
    public void savedUserAndSavedTokenLogInWithoutThePage() throws Exception {
        firstLogin();
        UserModel saved = restoredUser();
        assertEquals("10001", saved.uid);
        // The saved token is refreshed through oauth-getinfobyrefresh, and no login page is
        // started.
        AccountLogin.loginWithUser(activity, saved, 21, results::add);
        TestLoop.until(() -> results.size() > 1);
        assertEquals(16, results.get(1).getCode());
        assertEquals("10001", results.get(1).getData().uid);
        assertEquals(saved.accessToken, server.last("/openapiv2/oauth-getinfobyrefresh.html").param("access_token"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        AccountLogin.loginWithUser(activity, new UserModel(), 21, results::add);
        // An empty UserModel is refused with INVALID at once; no wait is needed before reading
        // index 2.
        assertEquals(LoginResult.INVALID.getCode(), results.get(2).getCode());

        // A plain login with a saved user also logs in without the page and answers at index 3.
        AccountLogin.login(activity, 21, results::add);
        TestLoop.until(() -> results.size() > 3);
        assertEquals(16, results.get(3).getCode());
        assertEquals("10001", results.get(3).getData().uid);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A token already used, and a uid the server doesn't know, are refused.
        UserModel unknown = UserModel.fromJson(new JSONObject().put("uid", "99999").put("access_token", "t"));
        // The saved token is sent a second time here.
        AccountLogin.loginWithUser(activity, saved, 21, results::add);
        TestLoop.until(() -> results.size() > 4);
        AccountLogin.loginWithUser(activity, unknown, 21, results::add);
        TestLoop.until(() -> results.size() > 5);
        for (LoginResult<UserModel> refused : results.subList(4, 6)) {
            assertEquals(25, refused.getCode());
            assertFalse(refused.isSuccess());
        }

        // logout clears the stored user, so a new process would restore none.
        AccountLogin.logout();
        assertNull(restoredUser());
    }

    @Test
    public void gameCenterOauthLogsInAfterAVerifyRound() throws Exception {
        AccountEndpoints.setGameBoxEnabled(true);
        installGameCenter();
        init();
        // These credentials are what OAuthActivity answers with once it runs.
        OAuthActivity.signedIn = new String[]{"player2", "pass2"};
        AccountLogin.login(activity, 21, results::add);
        click(awaitDialog(AgreementDialog.class), "m4399_ope_id_dialog_positive");
        Intent gameCenter = startRelay(awaitStarted());
        assertEquals("com.m4399.gamecenter.action.OAUTH", gameCenter.getAction());
        // An answer with no data fails the login and closes the relay page
        shadowOf(relayHost).receiveResult(gameCenter, Activity.RESULT_OK, null);
        TestLoop.until(() -> !results.isEmpty());
        assertFalse(results.get(0).isSuccess());
        assertTrue(relayHost.isFinishing());

        assertEquals(gameCenter, awaitStarted()); // the app's list of started activities holds it too
        AccountLogin.login(activity, 21, results::add);
        gameCenter = startRelay(awaitStarted());
        // OAuthActivity runs on a copy of the relay's intent. Its result code and result intent
        // are then fed back to the relay page as the game center's answer.
        Activity app = Robolectric.buildActivity(OAuthActivity.class, new Intent(gameCenter)).setup().get();
        shadowOf(relayHost).receiveResult(gameCenter, shadowOf(app).getResultCode(), shadowOf(app).getResultIntent());
        Dialog verify = awaitDialog(Dialog.class);
        assertNotNull(server.last("/openapiv2/oauth-getinfobyrefresh.html"));
        // While the verify dialog is open the second login has not answered yet; only the failed
        // first login is in results.
        assertEquals(1, results.size());
        click(verify, "m4399_ope_verify_confirm_btn");
        TestLoop.until(() -> results.size() > 1);
        assertEquals(16, results.get(1).getCode());
        assertEquals("10002", results.get(1).getData().uid);
        // Confirming the dialog repeats the refresh request, now with a captcha parameter.
        assertNotNull(server.last("/openapiv2/oauth-getinfobyrefresh.html").param("captcha"));
        assertTrue(relayHost.isFinishing());
    }

    @Test
    public void protocolNoticeShowsOnlyForANewerProtocolAndRetriesItsUpload() throws Exception {
        final List<LoginResult<Void>> checks = new ArrayList<>();
        // Storing the config's current protocol as already agreed means the check passes at once
        // and no notice request is sent.
        Prefs.putString("key_auth_agreement_protocol", SdkContext.getInstance().getGameConfig().agreement.protocol);
        AgreementChecker.checkAgreement(activity, checks::add);
        assertTrue(checks.get(0).isSuccess());
        assertNull(server.last("/openapiv2/protocol-notice.html"));

        // The server now serves a newer protocol, and init refetches it into the game config.
        AccountEndpoints.setProtocol("20250601");
        init();
        AgreementChecker.checkAgreement(activity, checks::add);
        Dialog notice = awaitDialog(Dialog.class);
        // The notice request carries the protocol agreed before, the one still stored in Prefs.
        assertEquals("20240101", server.last("/openapiv2/protocol-notice.html").param("protocol"));
        // The server is stopped before the user agrees, so the agreement upload fails.
        stopServer();
        click(notice, "m4399_ope_id_dialog_positive");
        // The check still succeeds, and the new protocol is stored locally even though it was not
        // uploaded.
        assertTrue(checks.get(1).isSuccess());
        assertEquals("20250601", Prefs.getString("key_auth_agreement_protocol", ""));
        // The sleep and idle give the failed upload time to finish before a new server starts.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        server = StubServer.start();
        // retryUpload resends the stored agreement, which now carries the new protocol.
        AgreementChecker.retryUpload();
        TestLoop.until(() -> server.last("/openapiv2/protocol-agree.html") != null);
        assertEquals("20250601", server.last("/openapiv2/protocol-agree.html").param("protocol"));
    }

    @Test
    public void loginErrorUi() throws Exception {
        // setLoading adds its overlay as the content view's last child, which the assertions read.
        AccountLogin.setLoading(true);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(View.VISIBLE, content.getChildAt(content.getChildCount() - 1).getVisibility());
        AccountLogin.showLoginError(activity, 500, "ignored");
        // Only this call's message is checked as the latest toast; after it the loading overlay is
        // hidden.
        AccountLogin.showLoginError(activity, 607, "登录失败");
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, content.getChildAt(content.getChildCount() - 1).getVisibility());
        AccountLogin.hideLoading();

        // Code 104 with a button list opens a dialog whose positive button takes the list entry's
        // name; clicking it finishes the game activity.
        AccountLogin.handleLoginCode(activity, 104, "账号已停用", new JSONArray("[{\"name\":\"退出游戏\"}]"));
        Dialog exit = ShadowDialog.getLatestDialog();
        TextView button = exit.findViewById(ResUtil.getViewId("m4399_ope_id_dialog_positive"));
        assertEquals("退出游戏", button.getText().toString());
        button.performClick();
        assertTrue(activity.isFinishing());
    }

    /** Starts a login on a device whose phone the server knows, up to the quick-login dialog. */
    Dialog openQuickLogin() throws InterruptedException {
        // The server now matches the device's phone, so after the agreement the login shows the
        // quick-login dialog instead of the page.
        AccountEndpoints.setSimPhone("13800138000");
        AccountLogin.login(activity, 21, results::add);
        click(awaitDialog(AgreementDialog.class), "m4399_ope_id_dialog_positive");
        Dialog quick = awaitDialog(ContentDialog.class);
        return quick;
    }

    @Test
    public void quickLoginLinkClosesTheDialogAndLeavingThePageGivesCode18() throws Exception {
        Dialog quick = openQuickLogin();
        // The agreement link closes the dialog and starts a page; finishing that page without
        // logging in answers 18 and leaves no valid user.
        click(quick, "m4399_ope_id_quick_agreement");
        assertFalse(quick.isShowing());
        ActivityController<OperateActivity> page = Robolectric.buildActivity(OperateActivity.class, awaitStarted()).setup();
        page.get().finish();
        page.pause().stop().destroy();
        TestLoop.until(() -> !results.isEmpty());
        assertEquals(18, results.get(0).getCode());
        assertFalse(SdkContext.getInstance().getUser().isValid());
    }

    @Test
    public void quickLoginLogsInTheDevicePhoneAccount() throws Exception {
        Dialog quick = openQuickLogin();
        TextView phone = quick.findViewById(ResUtil.getViewId("m4399_ope_id_dialog_message"));
        // 13800138000 is shown with the first three and last four digits kept and the middle four
        // masked.
        assertEquals("138****8000", phone.getText().toString());
        click(quick, "m4399_ope_id_dialog_positive");
        TestLoop.until(() -> !results.isEmpty());
        assertEquals(16, results.get(0).getCode());
        assertEquals("10001", results.get(0).getData().uid);
        // Quick login needs no page, so the game activity starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
