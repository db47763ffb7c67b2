/*
 * Drives GameActivity end to end on Robolectric's main looper. It starts StubServer, builds the
 * activity, then answers each UI step the SDKs raise in turn: the agreement dialog first, then the
 * started login activity. Every wait goes through await, which keeps idling the main looper so
 * that callbacks posted from background threads are delivered. The run ends once both of
 * GameActivity's completion fields are set, and the server is stopped whatever happens.
 */
package example;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import cn.m4399.operate.ResUtil;
import cn.m4399.operate.common.dialog.ContentDialog;
import cn.m4399.operate.component.OperateActivity;
import stubs.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example: Robolectric hosts GameActivity against the stand-in server, and this class plays
 * the player, who agrees to the agreement and signs in on the account login page as player1.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
    private StubServer server;

    @Test
    public void run() throws Exception {
        server = StubServer.start();
        try {
            // setup() drives the activity through create, start and resume, so onCreate has
            // already started both SDK inits when this returns.
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

            // Both checks are needed: the latest dialog must be the SDK's ContentDialog rather
            // than some other dialog, and it must be showing before its button is clicked.
            await(() -> ShadowDialog.getLatestDialog() instanceof ContentDialog && ShadowDialog.getLatestDialog().isShowing());
            Dialog agreement = ShadowDialog.getLatestDialog();
            GameActivity.print("the player agrees to the agreement");
            agreement.findViewById(ResUtil.getViewId("m4399_ope_id_dialog_positive")).performClick();

            // A one-element array lets the lambda hand the found Intent back, since a lambda can't
            // assign a local variable.
            Intent[] page = new Intent[1];
            // getNextStartedActivity removes the Intent it returns, so the assignment inside the
            // condition is the only place it is kept.
            await(() -> (page[0] = shadowOf(game).getNextStartedActivity()) != null);
            GameActivity.print("the account login page opens; the player signs in as player1");
            signIn(page[0], "player1", "pass1");

            // Both chains must have finished; the login result is accepted whatever its outcome.
            await(() -> game.loginResult != null && game.rewardVideoDone);
            GameActivity.print("done");
        } finally {
            server.stop();
        }
    }

    /** Posts the login page's form as the page would, then follows its redirect back to the SDK. */
    private void signIn(Intent page, String username, String password) throws Exception {
        // The login page is the WebView that OperateActivity places in android.R.id.content.
        FragmentActivity host = Robolectric.buildActivity(OperateActivity.class, page).setup().get();
        WebView web = (WebView) host.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        // The page's URL carries the ticket that the submit request has to send back.
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/openapiv2/oauth-loginsubmit.html").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("ticket=" + url.getQueryParameter("ticket") + "&username=" + username + "&password=" + password).getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream()) {
            // The \A delimiter makes the whole response one token, so next() reads all of it; the
            // reply must hold result.redirect.
            JSONObject reply = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            // Handing the redirect to the WebView's own client lets the SDK react as if the page
            // had navigated there.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, reply.getJSONObject("result").getString("redirect"));
        }
    }

    /** Idles the main looper until done holds, for 30 s at most. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 3000 rounds of a 10 ms sleep give the 30 s; time spent idling adds to it.
        for (int i = 0; i < 3000; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
            // Idling runs the tasks queued on the main looper, which is how posted callbacks, such
            // as ConfigLoader's outcome, arrive.
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("the example stopped waiting");
    }
}
