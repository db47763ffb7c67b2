/*
 * Exercises the verification dialogs shown by VerifyDialogFactory against a stub server. It covers
 * SMS verification with its captcha step, countdown and code check, ID-card checks, cancelling
 * from the title bar, and a message-only type. setUp sets the game info and waits for a successful
 * SDK init before any dialog is shown, and tearDown clears the anti-addiction session and stops
 * the server. Each dialog reports through results, and the helpers find views by resource name,
 * type into fields and read the countdown while the main looper is idled or polled.
 */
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

import cn.m4399.operate.GameInfo;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.SdkConfig2;
import cn.m4399.operate.TestLoop;
import cn.m4399.operate.provider.SdkContext;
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
    /**
     * Results the factory hands back, in order. An empty list means the dialog is still waiting
     * for the user.
     */
    private final List<LoginResult<VerifyResult>> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkConfig2.getInstance().setGameInfo(new GameInfo("g-verify", "key-verify"));
        List<LoginResult<Void>> init = new ArrayList<>();
        SdkContext.getInstance().initSdk(activity, init::add);
        TestLoop.until(() -> !init.isEmpty());
        assertTrue(init.get(0).isSuccess());
    }

    @After
    public void tearDown() {
        // The session lives in a singleton, so it is cleared here and the next test starts without
        // it.
        SdkContext.getInstance().getAntiAddiction().clearSession();
        server.stop();
    }

    @Test
    public void smsVerifySendsPhoneCountsDownAndConfirmsCode() throws Exception {
        Dialog sms = show(new VerifyOptions());
        TestLoop.until(() -> text(sms, "m4399_ope_verify_sms_tips").contains("短信验证码"));

        type(sms, "m4399_sms_verify_phone_number", PHONE);
        click(sms, "m4399_sms_verify_code_btn");
        // Asking for a code opens a captcha dialog over the SMS dialog. The wait requires both
        // that a new dialog is the latest one and that its question has loaded.
        TestLoop.until(() -> ShadowDialog.getLatestDialog() != sms && !text(ShadowDialog.getLatestDialog(), "m4399_ope_verify_captcha_question").isEmpty());
        Dialog captcha = ShadowDialog.getLatestDialog();
        // The question text itself is typed as the answer. The stub accepts this, since the test
        // then expects the captcha to close.
        type(captcha, "m4399_ope_verify_captcha_input", text(captcha, "m4399_ope_verify_captcha_question"));
        click(captcha, "m4399_ope_verify_captcha_confirm");
        TestLoop.until(() -> !captcha.isShowing());

        View sendButton = view(sms, "m4399_sms_verify_code_btn");
        assertEquals(View.INVISIBLE, sendButton.getVisibility());
        // The countdown starts at 60 seconds, and allowing values down to 56 covers time that
        // passed before reading it. After 30 more seconds a reading of 59 becomes 29. After
        // another 31 seconds the total of 61 exceeds 60, so the send button is visible again.
        int left = secondsLeft(sms);
        assertTrue(left > 55 && left <= 60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(left - 30, secondsLeft(sms));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.VISIBLE, sendButton.getVisibility());

        String code = VerifyEndpoints.inbox(PHONE);
        // Builds a wrong code of the same length by changing the sixth character, so 123450
        // becomes 123451. This assumes the code has at least six characters.
        String wrong = code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0');
        type(sms, "m4399_sms_verify_sms_code", wrong);
        click(sms, "m4399_ope_sms_verify_confirm_btn");
        TestLoop.until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("错误"));
        assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
        // A wrong code only shows a toast: no result is delivered and the dialog stays open for
        // another try.
        assertTrue(results.isEmpty() && sms.isShowing());

        type(sms, "m4399_sms_verify_sms_code", code);
        click(sms, "m4399_ope_sms_verify_confirm_btn");
        TestLoop.until(() -> !results.isEmpty());
        VerifyResult data = results.get(0).getData();
        assertTrue(results.get(0).isSuccess());
        assertEquals(PHONE, data.get("phone"));
        assertEquals(code, data.get("sms_code"));
        assertFalse(sms.isShowing());
        // The phone parameter sent to the validation endpoint must differ from the typed number.
        assertNotEquals(PHONE, server.last("/openapiv2/oauth-doPhoneValidate.html").param("phone"));
    }

    @Test
    public void phoneNotBoundToTheAccountShowsServerMessageThatEndsTheHostScreen() throws Exception {
        Dialog sms = show(new VerifyOptions());
        type(sms, "m4399_sms_verify_phone_number", "13900139000");
        click(sms, "m4399_sms_verify_code_btn");
        // A number that differs from the account's gets a server message dialog instead of the
        // captcha, and no SMS reaches its inbox. The message's positive button finishes the host
        // activity.
        TestLoop.until(() -> ShadowDialog.getLatestDialog() != sms);
        Dialog message = ShadowDialog.getLatestDialog();
        assertEquals("该手机号与账号绑定的手机号不一致", text(message, "m4399_ope_id_dialog_message"));
        assertEquals(null, VerifyEndpoints.inbox("13900139000"));
        click(message, "m4399_ope_id_dialog_positive");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingTheTitleBarCancelsWithCode3() throws Exception {
        Dialog sms = show(new VerifyOptions());
        // The close button answers synchronously with code 3 and a cancel message, so results can
        // be read without waiting.
        click(sms, "m4399_ope_title_bar_close");
        assertFalse(sms.isShowing());
        assertEquals(3, results.get(0).getCode());
        assertEquals("已取消验证", results.get(0).getMessage());
    }

    @Test
    public void idCardIsCheckedAgainstTheAccountOfThePhone() throws Exception {
        VerifyOptions options = new VerifyOptions();
        // Type 2 with a phone set hides the real-name field, so only the ID number is entered. A
        // mismatching number leaves a toast and no result, and the matching one closes the form
        // with type 2 in the data.
        options.type = 2;
        options.phone = PHONE;
        Dialog form = show(options);
        assertEquals(View.GONE, view(form, "m4399_ope_verify_real_name").getVisibility());
        type(form, "m4399_ope_verify_id_card", "110105194912310021");
        click(form, "m4399_ope_verify_confirm_btn");
        TestLoop.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("身份证号与账号登记的不一致", ShadowToast.getTextOfLatestToast());
        type(form, "m4399_ope_verify_id_card", "11010519491231002X");
        click(form, "m4399_ope_verify_confirm_btn");
        TestLoop.until(() -> !results.isEmpty());
        assertEquals("2", results.get(0).getData().get("type"));
        assertFalse(form.isShowing());
    }

    @Test
    public void type5AnswersBeforeItsMessageAndExitPopupOnlyCloses() throws Exception {
        VerifyOptions options = new VerifyOptions();
        // For type 5 the result, code 104 with the given message as its text, is delivered as soon
        // as the dialog shows, before any click. With the exit_popup action the positive button
        // only dismisses the dialog and leaves the activity running.
        options.type = 5;
        options.message = "账号存在风险";
        options.title = "提示";
        options.buttonText = "知道了";
        options.action = "exit_popup";
        Dialog dialog = show(options);
        assertEquals(104, results.get(0).getCode());
        assertEquals("账号存在风险", results.get(0).getMessage());
        assertEquals("提示", text(dialog, "m4399_ope_id_dialog_title"));
        click(dialog, "m4399_ope_id_dialog_positive");
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    /**
     * Idling the main looper runs the pending UI work, so the latest dialog is the one just
     * requested.
     */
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
        // Drops every non-digit from the timer text, so a label of 59 followed by a unit parses as
        // 59.
        return Integer.parseInt(text(sms, "m4399_sms_verify_down_timer_text").replaceAll("\\D", ""));
    }

    private static void type(Dialog dialog, String id, String text) {
        ((EditText) view(dialog, id)).setText(text);
    }

    private static void click(Dialog dialog, String id) {
        view(dialog, id).performClick();
    }
}
