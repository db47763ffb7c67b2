package cn.m4399.operate;

import org.json.JSONObject;

/**
 * A server reply that succeeds with code 200 and a "result" object, which is kept as it is.
 */
public class ResultReply implements ResponseParser {
    public JSONObject result;

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        return new ResponseValidator().expect(200, "code").require("result").validate(json);
    }

    @Override
    public void parse(JSONObject json) {
        result = json;
    }
}
