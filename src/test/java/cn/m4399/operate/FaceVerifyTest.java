/*
 * Covers face verification: the launch request must reach the StubServer with the right
 * parameters, and its result must pass. FaceVerifyValidator must reject each missing input with
 * code 411 and its own message. A FaceVerifyBubble built from a Tip must show its title and its
 * HTML content as plain text, and a tapped link must open a LoginPopup. Each test calls
 * AppContext.init first, because ResUtil lookups and the SDK depend on it.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.m4399.operate.component.LoginPopup;
import cn.m4399.operate.provider.SdkContext;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FaceVerifyTest {
    /**
     * JUnit builds a fresh test object per test, so every test gets its own activity. This matters
     * because the validator test finishes it.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void faceDetectRequestReachesTheServerAndTheSdkPasses() throws Exception {
        AppContext.init(activity);
        // The game id set here is the one later expected as the appid parameter of the face detect
        // request.
        SdkConfig2.getInstance().setGameInfo(new GameInfo("g-face", "key-face"));
        final List<LoginResult<FaceDetectResult>> results = new ArrayList<>();
        StubServer server = StubServer.start();
        try {
            Launcher.startWithParams(activity, "group-7", "1001", "order-1", new LaunchCallback() {
                @Override
                public void onResult(LoginResult<FaceDetectResult> result) {
                    results.add(result);
                }
            });
            // The callback arrives asynchronously; waiting for it also ensures the request has
            // been recorded before server.last reads it.
            TestLoop.until(() -> !results.isEmpty());

            StubServer.Request request = server.last("/facedetector/index.html");
            // The platform parameter must be "2", which the launch sends on its own; the other
            // parameters echo the launch arguments and the game info.
            assertEquals("2", request.param("platform"));
            assertEquals("g-face", request.param("appid"));
            assertEquals("group-7", request.param("group"));
            assertEquals("1001", request.param("uid"));
            assertEquals("order-1", request.param("orderNo"));
            assertTrue(results.get(0).getMessage(), results.get(0).isSuccess());
            assertEquals("order-1", results.get(0).getData().orderNo);
            assertFalse(results.get(0).getData().faceId.isEmpty());
        } finally {
            server.stop();
        }
    }

    @Test
    public void validatorRejectsEachMissingFieldWithItsMessage() {
        AppContext.init(activity);
        FaceVerifyValidator validator = new FaceVerifyValidator();
        FvClient client = new FvClient("group-7", "2");
        FaceVerifyParams params = new FaceVerifyParams("1001", "order-1");
        // The baseline with every field present passes, so each rejection below is caused by the
        // one field that was changed.
        assertTrue(validator.checkRequest(activity, client, params).isSuccess());

        assertRejected("FvClient not provided", validator.checkRequest(activity, null, params));
        assertRejected("FvClient.id not provided", validator.checkRequest(activity, new FvClient("", "2"), params));
        assertRejected("FvClient.bsType not provided", validator.checkRequest(activity, new FvClient("group-7", null), params));
        assertRejected("Platform user id not provided",
                validator.checkRequest(activity, client, new FaceVerifyParams("", "order-1")));
        assertRejected("Face Verify order number not provided",
                validator.checkRequest(activity, client, new FaceVerifyParams("1001", null)));
        // A finished activity counts as invalid even though all the other inputs are still valid.
        activity.finish();
        assertRejected("Activity not valid", validator.checkRequest(activity, client, params));
    }

    /**
     * Every rejection must fail with code 411 and the exact message given.
     */
    private static void assertRejected(String message, LoginResult<Void> result) {
        assertFalse(result.isSuccess());
        assertEquals(411, result.getCode());
        assertEquals(message, result.getMessage());
    }

    @Test
    public void bubbleBuiltFromATipShowsItsTitleAndContent() {
        AppContext.init(activity);
        // The bubble is built against the activity set on SdkContext as well as the one passed in,
        // so both point at the same activity.
        SdkContext.getInstance().setActivity(activity);
        FaceVerify.Tip tip = new FaceVerify.Tip();
        tip.title = "人脸验证";
        tip.content = "请完成<a href=\"https://help.example/face\">人脸验证</a>";
        tip.display.duration = 3000;

        new FaceVerifyBubble().buildBubble(activity, tip);
        // Idling the main looper lets the bubble window attach before the window views are
        // searched.
        shadowOf(Looper.getMainLooper()).idle();

        TextView title = null;
        TextView content = null;
        // The bubble lives in its own window, so the title is found by scanning every attached
        // root view for the title id; the last match wins.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.findViewById(ResUtil.getViewId("m4399_ope_id_fv_title")) != null) {
                title = root.findViewById(ResUtil.getViewId("m4399_ope_id_fv_title"));
                content = root.findViewById(ResUtil.getViewId("m4399_ope_id_fv_content"));
            }
        }
        assertEquals("人脸验证", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        // The anchor tag is dropped from the displayed text, leaving the link words inline:
        // "请完成<a…>人脸验证</a>" shows as "请完成人脸验证".
        assertEquals("请完成人脸验证", content.getText().toString());

        // A tapped link opens in the login popup over the bubble's activity.
        Spanned text = (Spanned) content.getText();
        // Clicking the first ClickableSpan stands in for a tap on the link.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginPopup);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
