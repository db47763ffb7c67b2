package cn.m4399.operate.account.verify;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.ResUtil;
import stubs.server.StubServer;
import stubs.server.VerifyEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VerifyDialogFactoryTest {
    private static final String PHONE = "13800138000";
    private StubServer server;
    private Activity activity;
    private final List<LoginResult<VerifyResult>> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.init(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void smsVerifySendsPhoneCountsDownAndConfirmsCode() throws Exception {
        Dialog sms = show(new VerifyOptions());
        await(() -> server.last("/openapiv2/label-index.html") != null);
        assertTrue(text(sms, "m4399_ope_verify_sms_tips").contains("手机号"));

        type(sms, "m4399_sms_verify_phone_number", PHONE);
        click(sms, "m4399_sms_verify_code_btn");
        await(() -> ShadowDialog.getLatestDialog() != sms && !text(ShadowDialog.getLatestDialog(), "m4399_ope_verify_captcha_question").isEmpty());
        Dialog captcha = ShadowDialog.getLatestDialog();
        type(captcha, "m4399_ope_verify_captcha_input", text(captcha, "m4399_ope_verify_captcha_question"));
        click(captcha, "m4399_ope_verify_captcha_confirm");
        await(() -> !captcha.isShowing());

        View sendButton = view(sms, "m4399_sms_verify_code_btn");
        assertEquals(View.INVISIBLE, sendButton.getVisibility());
        int left = secondsLeft(sms);
        assertTrue(left > 55 && left <= 60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(left - 30, secondsLeft(sms));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.VISIBLE, sendButton.getVisibility());

        String code = VerifyEndpoints.inbox(PHONE);
        String wrong = code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0');
        type(sms, "m4399_sms_verify_sms_code", wrong);
        click(sms, "m4399_ope_sms_verify_confirm_btn");
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("错误"));
        assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty() && sms.isShowing());

        type(sms, "m4399_sms_verify_sms_code", code);
        click(sms, "m4399_ope_sms_verify_confirm_btn");
        await(() -> !results.isEmpty());
        VerifyResult data = results.get(0).getData();
        assertTrue(results.get(0).isSuccess());
        assertEquals(PHONE, data.get("phone"));
        assertEquals(code, data.get("sms_code"));
        assertFalse(sms.isShowing());
        assertNotEquals(PHONE, server.last("/openapiv2/oauth-doPhoneValidate.html").param("phone"));
    }

    private Dialog show(VerifyOptions options) {
        new VerifyDialogFactory().showVerifyDialog(activity, options, "10001", results::add);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static View view(Dialog dialog, String id) {
        return dialog.findViewById(ResUtil.getViewId(id));
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    private static int secondsLeft(Dialog sms) {
        return Integer.parseInt(text(sms, "m4399_sms_verify_down_timer_text").replaceAll("\\D", ""));
    }

    private static void type(Dialog dialog, String id, String text) {
        ((EditText) view(dialog, id)).setText(text);
    }

    private static void click(Dialog dialog, String id) {
        view(dialog, id).performClick();
    }

    /** Lets background requests finish and the main looper run until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
