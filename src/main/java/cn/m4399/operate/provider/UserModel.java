/*
 * A plain holder of the user's fields, with JSON conversion in both directions under the same
 * keys, so reading toJson's output back with fromJson gives the same values. Every field starts
 * empty, so a new instance fails isValid.
 */
package cn.m4399.operate.provider;

import android.text.TextUtils;

import cn.m4399.operate.SessionState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user. A new UserModel is the empty, invalid user.
 */
public class UserModel {
    public String uid = "";
    public String accessToken = "";
    public String name = "";
    public String state = "";
    public String greeting = "";
    public String vipInfo = "";
    public String server = "";

    /**
     * Valid needs both a uid and an accessToken; name and the other fields are not checked.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(accessToken);
    }

    public SessionState toUser() {
        return new SessionState(uid, name, accessToken);
    }

    /**
     * Reads the user object of a login reply (or of the saved user); a null json gives the empty user.
     */
    public static UserModel fromJson(JSONObject json) {
        UserModel user = new UserModel();
        if (json != null) {
            // Missing keys become empty strings through optString, so the fields are never null
            // after reading.
            user.uid = json.optString("uid");
            user.accessToken = json.optString("access_token");
            user.name = json.optString("name");
            user.state = json.optString("state");
            user.greeting = json.optString("greeting");
            user.vipInfo = json.optString("vip_info");
            user.server = json.optString("server");
        }
        return user;
    }

    public JSONObject toJson() {
        try {
            // A JSONException gives an empty object instead of propagating, so saveUser always has
            // something to write.
            return new JSONObject()
                    .put("uid", uid)
                    .put("access_token", accessToken)
                    .put("name", name)
                    .put("state", state)
                    .put("greeting", greeting)
                    .put("vip_info", vipInfo)
                    .put("server", server);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @Override
    public String toString() {
        // accessToken is left out of the text form, so printing the model does not show the token.
        return "UserModel{uid=" + uid + ", name=" + name + ", state=" + state
                + ", vipInfo=" + vipInfo + ", server=" + server + "}";
    }
}
