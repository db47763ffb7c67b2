/*
 * Keeps the reply's JSON unparsed for the caller to read.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * A reply read as it came: getJson is what parse got (the body, or its "result" object). It
 * succeeds when the reply's code is 200.
 */
public class ApiResponse implements ResponseParser {
    private JSONObject json;

    @Override
    public boolean isSuccess(int httpStatus, JSONObject body) {
        // httpStatus is ignored; a missing code reads as 0 and fails.
        return body.optInt("code") == 200;
    }

    @Override
    public void parse(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }
}
