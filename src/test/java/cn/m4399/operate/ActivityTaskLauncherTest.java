/*
 * Checks that ActivityTaskLauncher runs one task at a time and ends it once. The SDK is first
 * initialised against a StubServer, and the server is stopped again as soon as init succeeds.
 * Starting a task while one is running hands its callback over to the newest caller. Once a task
 * has ended, a further start creates a new task.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.m4399.operate.provider.SdkContext;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityTaskLauncherTest {
    @Test
    public void taskEndsOnceThroughTheLatestCallback() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Game info is set and any stored user is cleared first, so init and the task start from a
        // known SdkContext.
        SdkConfig2.getInstance().setGameInfo(new GameInfo("g-task", "key-task"));
        SdkContext.getInstance().clearUser();
        List<LoginResult<Void>> init = new ArrayList<>();
        List<LoginResult<Void>> first = new ArrayList<>();
        List<LoginResult<Void>> second = new ArrayList<>();
        List<LoginResult<Void>> third = new ArrayList<>();
        StubServer server = StubServer.start();
        try {
            SdkContext.getInstance().initSdk(activity, init::add);
            TestLoop.until(() -> !init.isEmpty());
            assertTrue(init.get(0).isSuccess());
        } finally {
            // The server only serves init; the tasks below run after it has stopped.
            server.stop();
        }

        // A second start while the task runs takes over its callback.
        ActivityTaskLauncher.startTask(activity, first::add);
        ActivityTaskLauncher.startTask(activity, second::add);
        TestLoop.until(() -> !second.isEmpty());
        // The first callback must never fire: the second start replaced it, and the task ended
        // through the second callback only.
        assertEquals(0, first.size());
        assertEquals(1, second.size());
        assertTrue(second.get(0).isSuccess());

        // Once ended, a new start makes a new task.
        ActivityTaskLauncher.startTask(activity, third::add);
        TestLoop.until(() -> !third.isEmpty());
        // The second callback still holds one result, so the third task reported only to its own
        // callback.
        assertEquals(1, second.size());
        assertTrue(third.get(0).isSuccess());
    }
}
