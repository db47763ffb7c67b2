/*
 * Login reply model: parse overwrites each field from the JSON, and the two checks read the parsed
 * user and the parsed verify options.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.ResultReply;
import cn.m4399.operate.account.verify.VerifyOptions;
import cn.m4399.operate.provider.UserModel;

import org.json.JSONObject;

/**
 * The login server's reply: the user it logged in (never null), the saved credentials, and the
 * verification it asks for before the login holds (null when none).
 */
public class LoginResponse extends ResultReply {
    public UserModel user = new UserModel();
    public String username = "";
    public String password = "";
    /**
     * Null unless VerifyOptions.parse returns an object for the reply's verify block; needsCaptcha
     * tests only this.
     */
    public VerifyOptions verify;

    @Override
    public void parse(JSONObject json) {
        user = UserModel.fromJson(json.optJSONObject("user"));
        username = json.optString("username");
        password = json.optString("password");
        verify = VerifyOptions.parse(json.optJSONObject("verify"));
    }

    public boolean hasValidToken() {
        return user.isValid();
    }

    public boolean needsCaptcha() {
        return verify != null;
    }
}
