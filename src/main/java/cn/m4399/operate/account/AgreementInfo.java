/*
 * Holds an agreement notice from the server: a title, content, read text and optional ok and
 * cancel buttons taken from "btn_ok" and "btn_cancel". A response is valid only when "code" is 200
 * and a "result" key is present.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.ResponseParser;
import cn.m4399.operate.ResponseValidator;

import org.json.JSONObject;

/**
 * The structure of agreements.
 */
class AgreementInfo implements ResponseParser {
    String title;
    String content;
    String okName;
    String okFunc;
    String cancelFunc;
    String cancelName;
    String read;

    @Override
    public boolean isSuccess(int statusCode, JSONObject response) {
        ResponseValidator validator = new ResponseValidator();
        validator.expect(200, "code");
        validator.require("result");
        return validator.validate(response);
    }

    @Override
    public void parse(JSONObject json) {
        title = json.optString("title");
        content = json.optString("content");
        // "tips" is read but its value is discarded.
        json.optString("tips");
        read = json.optString("read");
        JSONObject ok = json.optJSONObject("btn_ok");
        // A missing button object leaves both name and func null; a null name makes
        // AgreementDialog pass a null label for that button.
        okName = ok == null ? null : ok.optString("name");
        okFunc = ok == null ? null : ok.optString("func");
        JSONObject cancel = json.optJSONObject("btn_cancel");
        cancelName = cancel == null ? null : cancel.optString("name");
        cancelFunc = cancel == null ? null : cancel.optString("func");
    }
}
