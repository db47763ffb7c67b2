/*
 * Drives the ad SDK end to end against a local StubServer under Robolectric. Every listener
 * callback is recorded as a string in one Events list. Each test first runs init, which waits for
 * the "init" event and then empties the list. It then loads or shows an ad and polls with await
 * until the expected event string shows up. Assertions compare the recorded event order, the
 * server's last request and the config that ConfigLoader holds after init.
 */
package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import app.ads.rewardvideo.RewardVideoLoader;
import app.sdk.callback.AdCallback;
import app.sdk.config.AdConfig;
import app.sdk.config.loader.ConfigLoader;
import app.sdk.config.model.AdPositionConfig;
import app.sdk.listener.BannerAdListener;
import app.sdk.listener.InitListener;
import app.sdk.listener.SplashAdListener;
import app.sdk.message.ErrorMessages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
    private static final String APP_ID = "1200";
    /**
     * Each test gets a fresh instance, because JUnit builds a new test object per test method, so
     * events never carry over between tests.
     */
    private final Events events = new Events();
    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The server starts before the activity is built, so any SDK call made during activity
        // setup already has an endpoint.
        server = StubServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void init() {
        SdkInitializer.init(activity, APP_ID, true, events);
        await("init");
        // Clearing the list here means later assertions on exact lists, such as ["cached"], see
        // only the events raised after init.
        events.clear();
    }

    /**
     * Polls for up to 400 rounds of 10 ms, about four seconds. Each round idles the main looper,
     * so callbacks posted to it get to run. A last idle after the loop drains anything posted just
     * before the event arrived. The failure message includes the whole event list, to show what
     * came instead.
     */
    private void await(String event) {
        for (int i = 0; i < 400 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(event + " in " + events, events.contains(event));
    }

    @Test
    public void initLoadsPlatformsAndPositions() {
        init();
        assertEquals(APP_ID, server.last("/sdk/v1/config").param("appId"));
        // Platform 1 must carry an all-digit appId, and platform 7 must be absent from the
        // platform data. Position 120003, however, still lists code 7 first, so a position can
        // name a platform that has no registration.
        assertTrue(ConfigLoader.getPlatformData("1").appId.matches("\\d+"));
        assertEquals("5", ConfigLoader.getPlatformData("5").platformType);
        assertNull(ConfigLoader.getPlatformData("7"));
        List<String> codes = new ArrayList<>();
        for (AdConfig platform : ConfigLoader.getPositionConfig(APP_ID + "03").platforms) {
            codes.add(platform.platformCode);
        }
        // The platform order of position 120003 is kept exactly as configured, 7, 5, 1. The
        // failover in the reward video test depends on this order.
        assertEquals(Arrays.asList("7", "5", "1"), codes);
    }

    @Test
    public void initFailsWhenTheServerIsUnreachable() {
        // Stopping the server and pointing the SDK at port 1 on localhost, where nothing is
        // expected to listen, makes the config request fail, so init must report initFailed rather
        // than hang.
        server.stop();
        System.setProperty("operate.server", "http://127.0.0.1:1");
        SdkInitializer.init(activity, APP_ID, events);
        await("initFailed");
    }

    @Test
    public void rewardVideoFailsOverThenShowsAndRewards() {
        init();
        // Platform 7 (Baidu) has no registration for the app: its start fails and 5 (Pangle) is tried.
        RewardVideoLoader loader = new RewardVideoLoader(ConfigLoader.getPositionConfig(APP_ID + "03"));
        loader.load(activity, events);
        await("cached");
        // Loading alone must raise nothing beyond "cached": no show or error event may come before
        // show() is called.
        assertEquals(Arrays.asList("cached"), events);
        loader.show(activity);
        await("close");
        // Only the first four events are checked, so any events that arrive after close do not
        // fail the test.
        assertEquals(Arrays.asList("cached", "show", "complete", "close"), events.subList(0, 4));
    }

    @Test
    public void rewardVideoErrors() {
        init();
        // An unknown position id reaches the loader as its config lookup result, and the load must
        // end with the position error message.
        new RewardVideoLoader(ConfigLoader.getPositionConfig("unknown")).load(activity, events);
        await("error:Can not load ad,please check the posId is correct");

        RewardVideoLoader first = new RewardVideoLoader(ConfigLoader.getPositionConfig(APP_ID + "04"));
        first.load(activity, events);
        await("cached");
        // A second load of position 120004, right after the first one cached, must be refused with
        // the frequency limit message built for 30000.
        new RewardVideoLoader(ConfigLoader.getPositionConfig(APP_ID + "04")).load(activity, events);
        await("error:" + ErrorMessages.frequencyLimitMessage(30000));
    }

    @Test
    public void packagedPlatformSdksAreFoundForRewardVideo() {
        init();
        // Baidu's SDK is there, so its start is tried and fails for want of a media id; GDT's and Pangle's cache.
        new RewardVideoLoader(new AdPositionConfig("p7", Arrays.asList(new AdConfig("7", "70", 0)))).load(activity, events);
        await("error:Baidu Channel SDK Init failed");
        // The list is cleared on each pass, so the "cached" that await finds belongs to that
        // pass's platform and not to the previous one.
        for (String code : new String[]{"1", "5"}) {
            events.clear();
            new RewardVideoLoader(new AdPositionConfig("p" + code, Arrays.asList(new AdConfig(code, code + "0", 0)))).load(activity, events);
            await("cached");
        }
    }

    @Test
    public void splashLoadsReportsReadyAndShows() {
        init();
        // Loading starts in the constructor, so "loaded" can arrive without any further call.
        SplashAd splash = new SplashAd(activity, APP_ID + "01", events);
        await("loaded");
        assertTrue(splash.isReady());
        splash.show();
        await("close");
        assertEquals(Arrays.asList("loaded", "show", "close"), events);
        // After the ad is shown and closed, the splash is no longer ready, so it cannot be shown
        // twice.
        assertFalse(splash.isReady());
    }

    @Test
    public void bannerLandsInItsContainer() {
        init();
        FrameLayout container = new FrameLayout(activity);
        new BannerAd().showBanner(activity, container, APP_ID + "02", events);
        await("show");
        // Exactly one child means the banner added a single view to the container the caller
        // passed in.
        assertEquals(1, container.getChildCount());
    }

    /**
     * A list that implements every listener the SDK calls back, so one object can be passed for
     * init, reward video, splash and banner. Each callback appends a fixed tag, and errors append
     * "error:" plus the message, so tests can assert both order and error text.
     */
    static class Events extends ArrayList<String> implements InitListener, AdCallback, SplashAdListener, BannerAdListener {
        @Override
        public void onInitSuccess() {
            add("init");
        }

        @Override
        public void onInitFailed() {
            add("initFailed");
        }

        @Override
        public void onAdError(String message) {
            add("error:" + message);
        }

        @Override
        public void onVideoCached() {
            add("cached");
        }

        @Override
        public void onAdLoaded() {
            add("loaded");
        }

        @Override
        public void onAdClick() {
            add("click");
        }

        @Override
        public void onAdShow() {
            add("show");
        }

        @Override
        public void onAdClose() {
            add("close");
        }

        @Override
        public void onVideoAdComplete() {
            add("complete");
        }
    }
}
