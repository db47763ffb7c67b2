package cn.m4399.operate.account;

import cn.m4399.operate.ResponseParser;
import cn.m4399.operate.ResponseValidator;
import cn.m4399.operate.provider.UserModel;

import org.json.JSONObject;

/**
 * The login server's reply: the user it logged in (never null) and the saved credentials.
 */
public class LoginResponse implements ResponseParser {
    public UserModel user = new UserModel();
    public String username = "";
    public String password = "";

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        ResponseValidator validator = new ResponseValidator();
        validator.expect(200, "code");
        validator.require("result");
        return validator.validate(json);
    }

    @Override
    public void parse(JSONObject json) {
        user = UserModel.fromJson(json.optJSONObject("user"));
        username = json.optString("username");
        password = json.optString("password");
    }

    public boolean hasValidToken() {
        return user.isValid();
    }
}
