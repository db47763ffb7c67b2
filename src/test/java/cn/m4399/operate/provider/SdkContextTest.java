/*
 * Drives SdkContext under Robolectric, covering init against a local StubServer, how the device
 * identifier persists, and logout notifications. Init answers asynchronously, so tests use
 * TestLoop.until to wait for the callback to fill results or for a new dialog to appear. When init
 * fails, no result arrives until a dialog button is pressed. SdkContext and SdkConfig2 are shared
 * singletons, so each init test sets its own GameInfo first. State that a test changes, such as
 * the encrypt flag and ServerCheckGuard statics, is reset in finally blocks.
 */
package cn.m4399.operate.provider;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.m4399.operate.GameInfo;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.Prefs;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.SdkConfig2;
import cn.m4399.operate.ServerCheckGuard;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.TestLoop;
import cn.m4399.operate.account.AccountLogin;
import stubs.server.ProviderEndpoints;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkContextTest {
    /**
     * Filled by the init callback. JUnit makes a new test instance per method, so each test starts
     * with this list empty and reads its first entry as its own result.
     */
    private final List<LoginResult<Void>> results = new ArrayList<>();
    /**
     * Robolectric's setup() takes the activity through create, start and resume, so initSdk gets a
     * running activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void initParsesGameConfigWithEncryptedEnv() throws Exception {
        SdkConfig2.getInstance().setGameInfo(new GameInfo("g1", "key-enc"));
        // Makes the stub endpoints ask for an encrypted env under this key. The flag this leaves
        // set on the shared deviceProvider is cleared in the finally block.
        ProviderEndpoints.encryptEnv("key-enc");
        StubServer server = StubServer.start();
        try {
            SdkContext.getInstance().initSdk(activity, results::add);
            // initSdk reports later through the callback, so the test waits for it before reading
            // results.
            TestLoop.until(() -> !results.isEmpty());
            assertTrue(results.get(0).isSuccess());
            GameConfig config = SdkContext.getInstance().getGameConfig();
            // The parsed config carries the key passed to GameInfo as game.id, not its first
            // argument g1.
            assertEquals("key-enc", config.game.id);
            assertEquals(60, config.antiConfig.interval);
            assertTrue(config.antiConfig.signRequired);
            assertEquals("retry", config.popupConfig.buttons[0].action);
            assertEquals(1, config.sdkCheck.getInt("debuggable"));
            assertEquals(1, config.funcSwitch.getInt("anti_addiction"));
            // conf-init asked for encryption: the server could decrypt env, and no plain device went out
            StubServer.Request conf = server.last("/openapiv2/conf.html");
            assertNull(conf.param("device"));
            assertEquals("key-enc", ProviderEndpoints.device(conf).getString("GAME_KEY"));
        } finally {
            server.stop();
            SdkContext.getInstance().deviceProvider.encrypt = false; // back to plain "device" for later tests
        }
    }

    @Test
    public void initShowsRetryDialogWhileServerIsDownThenSucceeds() throws Exception {
        SdkConfig2.getInstance().setGameInfo(new GameInfo("g2", "key-plain"));
        StubServer down = StubServer.start();
        // Starting a server and stopping it at once gives a URL with nothing behind it. Pointing
        // operate.server there makes init's conf request fail to connect.
        down.stop();
        System.setProperty("operate.server", down.url());
        // Remembering the latest dialog lets the wait below tell a new dialog apart from one an
        // earlier test left behind.
        Dialog before = ShadowDialog.getLatestDialog();
        SdkContext.getInstance().initSdk(activity, results::add);
        TestLoop.until(() -> ShadowDialog.getLatestDialog() != before);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(before, dialog);
        // A network failure does not reach the callback. Init waits for the user's choice in the
        // dialog instead.
        assertTrue(results.isEmpty());
        TextView retry = dialog.findViewById(ResUtil.getViewId("m4399_ope_id_dialog_positive"));
        TextView quit = dialog.findViewById(ResUtil.getViewId("m4399_ope_id_dialog_negative"));
        assertEquals(ResUtil.getString("m4399_ope_retry"), retry.getText().toString());
        assertEquals(ResUtil.getString("m4399_ope_quit_game"), quit.getText().toString());

        StubServer server = StubServer.start();
        try {
            // Resets ServerCheckGuard's static fields before the retry, and again in finally, so
            // the failed attempt's state reaches neither the retry nor later tests.
            TestLoop.resetStatics(ServerCheckGuard.class);
            retry.performClick();
            TestLoop.until(() -> !results.isEmpty());
            assertTrue(results.get(0).isSuccess());
            // A successful retry both reports success and closes the dialog.
            assertFalse(dialog.isShowing());
            assertEquals("key-plain", SdkContext.getInstance().getGameConfig().game.id);
            // GAME_KEY read from the conf request recorded by the new server shows that the retry
            // reached it.
            assertEquals("key-plain", ProviderEndpoints.device(server.last("/openapiv2/conf.html")).getString("GAME_KEY"));
        } finally {
            server.stop();
            TestLoop.resetStatics(ServerCheckGuard.class);
        }
    }

    @Test
    public void initRefusedByServerShowsQuitDialog() throws Exception {
        // An empty game key makes the stub server refuse conf init with code 400, which the dialog
        // shows as the message "error 400".
        SdkConfig2.getInstance().setGameInfo(new GameInfo("g6", ""));
        StubServer server = StubServer.start();
        try {
            Dialog before = ShadowDialog.getLatestDialog();
            SdkContext.getInstance().initSdk(activity, results::add);
            TestLoop.until(() -> ShadowDialog.getLatestDialog() != before);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("error 400", ((TextView) dialog.findViewById(ResUtil.getViewId("m4399_ope_id_dialog_message"))).getText().toString());
            assertTrue(results.isEmpty());
            // The click delivers the failure at once: right after it the dialog is closed and the
            // result is present, with no wait.
            dialog.findViewById(ResUtil.getViewId("m4399_ope_id_dialog_positive")).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(400, results.get(0).getCode());
            assertFalse(results.get(0).isSuccess());
        } finally {
            server.stop();
        }
    }

    @Test
    public void deviceIdentifierOnExternalStorageOutlivesWipedPrefs() {
        // Write permission lets DeviceIdentifier keep a copy of the id outside Prefs, and the
        // second half of the test relies on that copy.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppContext.init(RuntimeEnvironment.getApplication());
        String id = new DeviceIdentifier().getIdentifier();
        // A generated identifier is 62 characters long and is saved under local_udid straight
        // away.
        assertEquals(62, id.length());
        assertEquals(id, Prefs.getString("local_udid", ""));

        // With the pref removed, a new DeviceIdentifier has to get the same id back from outside
        // Prefs and store it under local_udid again.
        Prefs.remove("local_udid");
        assertEquals(id, new DeviceIdentifier().getIdentifier());
        assertEquals(id, Prefs.getString("local_udid", ""));
    }

    @Test
    public void logoutLeavesObserversWithEmptyUser() {
        List<Object> seen = new ArrayList<>();
        // Records the data object of every notification SdkContext sends to its observers.
        SdkContext.getInstance().addObserver((observable, data) -> seen.add(data));
        UserModel user = new UserModel();
        user.uid = "42";
        user.accessToken = "token-42";
        SdkContext.getInstance().setUser(user);
        // A user with both uid and access token counts as valid.
        assertTrue(SdkContext.getInstance().isUserValid());

        AccountLogin.logout();
        // The last entry is the one logout sent, since earlier entries may come from setUser. It
        // carries a user with an empty uid, not null.
        UserModel last = (UserModel) seen.get(seen.size() - 1);
        assertEquals("", last.uid);
        assertFalse(SdkContext.getInstance().getUser().isValid());
    }
}
