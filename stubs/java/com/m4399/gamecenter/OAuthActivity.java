/*
 * Stand-in for the game-center app's OAuth activity (package com.m4399.gamecenter, actions
 * com.m4399.gamecenter.action.OAUTH and SWITCH_USER): it answers startActivityForResult with the uid
 * (as a long, as the app sends it) and a refresh token of the account signed in to the game center,
 * which it gets from the login server's authorize endpoint; with nobody signed in it cancels.
 */
package com.m4399.gamecenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class OAuthActivity extends Activity {
    /** The name and password of the account signed in to the game center; null: nobody. */
    public static String[] signedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] account = signedIn;
        final String clientId = getIntent().getStringExtra("client_id");
        final JSONObject[] reply = new JSONObject[1];
        Thread request = new Thread(new Runnable() {
            @Override
            public void run() {
                reply[0] = authorize(account, clientId);
            }
        });
        request.start();
        try {
            request.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        JSONObject result = reply[0] == null ? null : reply[0].optJSONObject("result");
        if (account == null || result == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent()
                    .putExtra("uid", result.optLong("uid"))
                    .putExtra("refresh_token", result.optString("refresh_token"))
                    .putExtra("account_type", "4399")
                    .putExtra("udid", "gamecenter-" + clientId));
        }
        finish();
    }

    private static JSONObject authorize(String[] account, String clientId) {
        if (account == null) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("operate.server")
                    + "/openapiv2/oauth-authorize.html").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String form = "username=" + URLEncoder.encode(account[0], "UTF-8") + "&password="
                    + URLEncoder.encode(account[1], "UTF-8") + "&client_id=" + URLEncoder.encode(String.valueOf(clientId), "UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }
}
