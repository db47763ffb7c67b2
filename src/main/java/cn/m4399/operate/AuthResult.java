/*
 * parse turns the SDK's JSON string into fields without throwing on bad JSON; isSuccess tests for
 * code 0, and toString returns the raw text even when parsing failed.
 */
package cn.m4399.operate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A result of the Telecom SDK: {"result": code (0 success), "msg": text, "data": {...}}; a login
 * carries data.accessCode and data.authCode.
 */
public class AuthResult {
    int code;
    String message;
    String accessCode;
    String authCode;
    /**
     * Starts as an empty object so readers such as CacheData can call optString when the reply has
     * no data.
     */
    JSONObject data = new JSONObject();
    private String raw;

    static AuthResult parse(String json) {
        AuthResult result = new AuthResult();
        result.raw = json;
        try {
            JSONObject object = new JSONObject(json);
            // getInt throws when result is missing or not a number, which sends the reply to the
            // catch branch like malformed JSON.
            result.code = object.getInt("result");
            result.message = object.optString("msg");
            JSONObject data = object.optJSONObject("data");
            if (data != null) {
                result.data = data;
                // Keys missing from data give empty strings; without a data object both codes stay
                // null.
                result.accessCode = data.optString("accessCode");
                result.authCode = data.optString("authCode");
            }
        } catch (JSONException e) {
            // Code 185 is nonzero, so isSuccess is false; the message comes from a string
            // resource.
            result.code = 185;
            result.message = ResUtil.getString(ResUtil.getStringId("m4399_network_error_parse"));
        }
        return result;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return raw;
    }
}
