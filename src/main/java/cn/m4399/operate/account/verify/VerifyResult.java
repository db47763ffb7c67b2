/*
 * A string map that the verify dialogs fill, and that getCaptcha turns back into a JSON string for
 * the server.
 */
package cn.m4399.operate.account.verify;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * What a verify dialog collected and the server accepted, e.g. phone, sms_code, type and the
 * server's message.
 */
public class VerifyResult extends HashMap<String, String> {

    /**
     * The answer sent back to the server as "captcha": every entry but the message, as JSON.
     */
    public String getCaptcha() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : entrySet()) {
                // Only the message key is left out, so phone, type and every collected field go
                // back.
                if (!"message".equals(entry.getKey())) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception ignored) {
        }
        return json.toString();
    }
}
