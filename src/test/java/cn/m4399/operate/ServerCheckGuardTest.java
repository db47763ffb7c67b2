/*
 * Tests the server-check gate. ServerCheckGuard.checkServer sends at most one request at a time. A
 * second call inside a 15-second window is answered with TOO_FREQUENT and a toast. Once a check
 * has passed, later calls succeed without a new request, even after a window whose timer fired
 * late. A check that cannot reach the server also ends in success, with the network-error toast.
 */
package cn.m4399.operate;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerCheckGuardTest {
    private final List<LoginResult<Void>> results = new ArrayList<>();
    /**
     * Answers are stored in call order, so results.get(n) is the n-th answer that arrived; a call
     * that never answers takes no slot.
     */
    private final Callback<Void> callback = results::add;

    @Before
    @After
    public void resetProcessState() throws Exception {
        TestLoop.resetStatics(ServerCheckGuard.class);
    }

    @Test
    public void gateAllowsOneRetryPerWindowAndPassesOnFailedCheck() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        StubServer server = StubServer.start();
        try {
            ServerCheckGuard.checkServer(callback);
            // This call adds nothing to results while the first request is outstanding, so index 0
            // is the first call's answer and the server records one request.
            ServerCheckGuard.checkServer(callback); // in flight: no answer
            TestLoop.until(() -> !results.isEmpty());
            assertEquals(1, server.requests.size());
            assertEquals(LoginResult.SUCCESS.getCode(), results.get(0).getCode());

            ServerCheckGuard.checkServer(callback); // inside the 15 s window
            assertEquals(LoginResult.TOO_FREQUENT.getCode(), results.get(1).getCode());
            assertEquals(ResUtil.getString("m4399_ope_main_retry_request_frequent"), ShadowToast.getTextOfLatestToast());

            // Idling the main looper for 16 s moves its clock past the 15 s window, so the gate
            // accepts the next call.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
            ServerCheckGuard.checkServer(callback); // window over; the check passed already
            assertEquals(1, server.requests.size());
            assertEquals(true, results.get(2).isSuccess());

            // The next window's timer ends with its ticks skipped, as when the main thread is held up
            ShadowSystemClock.advanceBy(Duration.ofSeconds(21));
            // Advancing the clock by 21 s first means this single idle finds the window timer
            // already overdue and runs it at once.
            shadowOf(Looper.getMainLooper()).idle();
            ServerCheckGuard.checkServer(callback);
            assertEquals(true, results.get(3).isSuccess());
        } finally {
            server.stop();
        }

        // Clearing the pass flag forces a real request; port 1 on loopback refuses the connection,
        // giving the failed-check path.
        ServerCheckGuard.resetCheckPassed();
        System.setProperty("operate.server", "http://127.0.0.1:1");
        ServerCheckGuard.checkServer(callback);
        TestLoop.until(() -> results.size() > 4);
        // The property is cleared as soon as the answer arrives, so it cannot redirect requests in
        // other tests.
        System.clearProperty("operate.server");
        assertEquals(true, results.get(4).isSuccess());
        assertEquals(ResUtil.getString("m4399_ope_network_error"), ShadowToast.getTextOfLatestToast());
    }
}
