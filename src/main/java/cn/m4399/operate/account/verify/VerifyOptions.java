/*
 * Maps the server's verify JSON into public fields that callers read directly; there is no logic
 * beyond the one parse method.
 */
package cn.m4399.operate.account.verify;

import org.json.JSONObject;

/**
 * How the server asks for verification: type 2 id card, 3 real name, 4 Sm captcha (with token),
 * 5 a message (title, button_text, action), anything else SMS.
 */
public class VerifyOptions {
    public int type;
    public String message, phone, token, title, buttonText, action;

    /**
     * Reads the server's verify object; null gives null.
     */
    public static VerifyOptions parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        VerifyOptions options = new VerifyOptions();
        // optInt gives 0 when type is missing or not a number, and 0 falls into the SMS case.
        options.type = json.optInt("type");
        // optString gives an empty string, not null, for each missing key.
        options.message = json.optString("message");
        options.phone = json.optString("phone");
        options.token = json.optString("token");
        options.title = json.optString("title");
        options.buttonText = json.optString("button_text");
        options.action = json.optString("action");
        return options;
    }
}
