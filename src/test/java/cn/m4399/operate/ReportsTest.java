/*
 * Checks two network paths against a StubServer. Error and statistics reports must reach their
 * endpoints with the expected action, detail JSON and device info. Video tips from LabelIndex must
 * be fetched once and then served from cache. Each test sets AppContext and game info first,
 * because the requests carry the game key.
 */
package cn.m4399.operate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.ProviderEndpoints;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    @Test
    public void errorAndStatisticsReportsReachTheServer() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        SdkConfig2.getInstance().setGameInfo(new GameInfo("g4", "key-report"));
        StubServer server = StubServer.start();
        try {
            // The status code is sent inside the detail JSON as the string "500", next to the
            // other put details.
            new ErrorReporter().withAction("pay.error").withStatusCode(500).putDetail("order", "o-1").report();
            Map<String, String> stats = new HashMap<>();
            stats.put("event", "share");
            StatisticsReporter.report(stats);
            // The two reports are sent separately and asynchronously, so the test waits until both
            // endpoints have a recorded request.
            TestLoop.until(() -> server.last("/playtime/report_error.html") != null && server.last("/8010/o.jpg") != null);

            StubServer.Request error = server.last("/playtime/report_error.html");
            assertEquals("pay.error", error.param("action"));
            JSONObject detail = new JSONObject(error.param("detail"));
            assertEquals("o-1", detail.getString("order"));
            assertEquals("500", detail.getString("statusCode"));
            JSONObject device = ProviderEndpoints.device(error);
            assertEquals("key-report", device.getString("GAME_KEY"));
            // The device identifier in the device info must be exactly 62 characters.
            assertEquals(62, device.getString("DEVICE_IDENTIFIER").length());
            assertEquals("share", server.last("/8010/o.jpg").param("event"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void videoTipsLoadOnceThenComeFromCache() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        SdkConfig2.getInstance().setGameInfo(new GameInfo("g5", "key-tips"));
        StubServer server = StubServer.start();
        List<LoginResult<LabelIndex.VideoTips>> results = new ArrayList<>();
        try {
            LabelIndex.load(results::add);
            TestLoop.until(() -> !results.isEmpty());
            // The second load starts only after the first result has arrived, so it can be
            // answered from the cache.
            LabelIndex.load(results::add);
            TestLoop.until(() -> results.size() > 1);
            assertTrue(results.get(0).isSuccess());
            assertEquals("sdk_msg_screencap", server.last("/openapiv2/label-index.html").param("key"));
            // The share tips text includes the game key set above.
            assertEquals("分享视频到 key-tips", results.get(0).getData().shareTips);
            assertEquals(15, results.get(0).getData().shareTime);
            assertFalse(results.get(0).getData().editTips.isEmpty());
            assertTrue(results.get(1).isSuccess());
            assertEquals(results.get(0).getData(), results.get(1).getData());
            // One request in total proves the second result came from the cache, and the equal
            // data shows it is the same tips.
            assertEquals(1, server.requests.size());
        } finally {
            server.stop();
        }
    }
}
