/*
 * Checks the anti-addiction heartbeat against a stub server across network loss, server popups,
 * server failure and a recreated main activity. AntiAddiction is reached through a singleton that
 * outlives each test, so every test first nulls its checker by reflection. It then sets the game
 * info and user, starts the server and inits the SDK on a fresh activity, and at the end it clears
 * the session and the user. Time moves only through tick, and heartbeats() filters the current
 * server's recorded requests.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.m4399.operate.GameInfo;
import cn.m4399.operate.HeartbeatResult;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.SdkConfig2;
import cn.m4399.operate.ServerCheckGuard;
import cn.m4399.operate.TestLoop;
import cn.m4399.operate.provider.SdkContext;
import cn.m4399.operate.provider.UserModel;
import stubs.server.ProviderEndpoints;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {
    private StubServer server;

    /**
     * Reads only the current server's requests. After server is reassigned to a restarted stub,
     * index 0 is the first heartbeat sent to the new instance.
     */
    private List<StubServer.Request> heartbeats() {
        List<StubServer.Request> list = new ArrayList<>();
        for (StubServer.Request request : server.requests) {
            if (request.path.equals("/online/heartbeat")) {
                list.add(request);
            }
        }
        return list;
    }

    /** Each test is a fresh app: drop the checker (and its lifecycle hook) an earlier test's app left in the singleton. */
    private static void freshChecker() throws Exception {
        Field checker = AntiAddiction.class.getDeclaredField("checker");
        checker.setAccessible(true);
        checker.set(SdkContext.getInstance().getAntiAddiction(), null);
    }

    /**
     * Advances the main looper by one minute. Each tick while offline adds 60 seconds to the
     * stored count.
     */
    private void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(ResUtil.getViewId(id))).getText().toString();
    }

    @Test
    public void heartbeatSendsBacklogWithNewTokenAndShowsServerPopups() throws Exception {
        freshChecker();
        SdkConfig2.getInstance().setGameInfo(new GameInfo("g3", "key-anti"));
        UserModel user = new UserModel();
        user.uid = "1001";
        user.accessToken = "at-1001";
        SdkContext.getInstance().setUser(user);
        server = StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<LoginResult<Void>> results = new ArrayList<>();
        SdkContext.getInstance().initSdk(activity, results::add);
        TestLoop.until(() -> !results.isEmpty());
        assertTrue(results.get(0).isSuccess());

        // Offline, the ticks keep the seconds played instead of sending them
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(cm);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Removing the active network makes the ticks store play time locally. Five ticks of 60
        // seconds give 300, and nothing reaches the heartbeat endpoint.
        network.setActiveNetworkInfo(null);
        for (int i = 0; i < 5; i++) {
            tick();
        }
        int backlog = AntiPreferences.getCount("1001");
        assertEquals(300, backlog);
        assertTrue(heartbeats().isEmpty());

        // Online again: the tick opens a session, and the backlog goes out with the new token
        network.setActiveNetworkInfo(online);
        tick();
        // The first heartbeat after reconnecting has an empty token and opens the session. The
        // second carries the returned token and the 300-second backlog, so the server's total is
        // the opening duration plus 300.
        TestLoop.until(() -> heartbeats().size() >= 2);
        StubServer.Request opened = heartbeats().get(0);
        StubServer.Request sent = heartbeats().get(1);
        assertEquals("", opened.param("token"));
        assertNotEquals("", sent.param("token"));
        assertEquals(String.valueOf(backlog), sent.param("duration"));
        assertEquals(Integer.parseInt(opened.param("duration")) + backlog, ProviderEndpoints.playSeconds("1001"));

        // Past the play limit the server asks for a blocking popup; "exit_popup" closes it
        tick();
        TestLoop.until(() -> heartbeats().size() >= 3 && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        // The next beat reuses the same token, and its response brings a popup whose negative
        // button offers to exit the game. The positive button only closes it.
        assertEquals(sent.param("token"), heartbeats().get(2).param("token"));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("健康游戏提示", text(popup, "m4399_ope_id_dialog_title"));
        assertEquals("退出游戏", text(popup, "m4399_ope_id_dialog_negative"));
        popup.findViewById(ResUtil.getViewId("m4399_ope_id_dialog_positive")).performClick();
        assertFalse(popup.isShowing());

        // Server down: the config's failure popup; its "retry" checks the server and beats again
        server.stop();
        tick();
        TestLoop.until(() -> ShadowDialog.getLatestDialog() != popup);
        Dialog failure = ShadowDialog.getLatestDialog();
        assertEquals("网络异常", text(failure, "m4399_ope_id_dialog_title"));
        // The server is restarted before the retry, so heartbeats() counts from zero again.
        // ServerCheckGuard statics are reset before the click, after which the new server must see
        // a check request and a heartbeat with the old token.
        server = StubServer.start();
        TestLoop.resetStatics(ServerCheckGuard.class);
        failure.findViewById(ResUtil.getViewId("m4399_ope_id_dialog_positive")).performClick();
        TestLoop.until(() -> heartbeats().size() >= 1);
        assertEquals(sent.param("token"), heartbeats().get(0).param("token"));
        assertTrue(server.last("/openapiv2/check.html") != null);
        server.stop();
        // Session, user and guard statics are cleared so these singletons carry no state from this
        // test into the next.
        SdkContext.getInstance().getAntiAddiction().clearSession();
        SdkContext.getInstance().clearUser();
        TestLoop.resetStatics(ServerCheckGuard.class);
    }

    @Test
    public void foregroundRecheckSurvivesRecreatedMainActivity() throws Exception {
        freshChecker();
        SdkConfig2.getInstance().setGameInfo(new GameInfo("g7", "key-life"));
        UserModel user = new UserModel();
        user.uid = "2002";
        user.accessToken = "at-2002";
        SdkContext.getInstance().setUser(user);
        server = StubServer.start();
        // Two explicit checks bracket the recreation of the main activity. The first activity is
        // destroyed and a second one is set on SdkContext, and the second check must still
        // succeed.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        List<LoginResult<Void>> results = new ArrayList<>();
        SdkContext.getInstance().initSdk(first.get(), results::add);
        TestLoop.until(() -> !results.isEmpty());
        List<LoginResult<HeartbeatResult>> checks = new ArrayList<>();
        AntiAddiction anti = SdkContext.getInstance().getAntiAddiction();
        anti.check(user, checks::add);
        TestLoop.until(() -> checks.size() == 1);

        first.pause().stop().destroy();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        SdkContext.getInstance().setActivity(second.get());
        anti.check(user, checks::add);
        TestLoop.until(() -> checks.size() == 2);
        assertTrue(checks.get(1).isSuccess());

        // back to the foreground: the hook of the new main activity checks again, with the token
        second.pause().stop().start();
        TestLoop.until(() -> checks.size() == 3);
        // Three heartbeats in all: two from the explicit checks and one from the foreground hook,
        // which by then sends the session token.
        assertEquals(3, heartbeats().size());
        assertNotEquals("", heartbeats().get(2).param("token"));
        server.stop();
        anti.clearSession();
        SdkContext.getInstance().clearUser();
    }
}
