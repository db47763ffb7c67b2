/*
 * Holds the current user and announces changes to java.util.Observable observers such as
 * ServiceHolder. loadUser restores the user saved as JSON in Prefs the first time it is needed.
 * setUser replaces the user and notifies, while saveUser writes to Prefs without notifying.
 * clearUser deletes the saved copy and broadcasts an empty UserModel, which observers read as
 * logout. login fetches user info from a refresh token and hands the parsed LoginResponse to the
 * callback without changing the held user.
 */
package cn.m4399.operate.provider;

import android.app.Activity;
import android.text.TextUtils;

import cn.m4399.operate.Callback;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.ParamMap;
import cn.m4399.operate.Prefs;
import cn.m4399.operate.account.AccountLogin;
import cn.m4399.operate.account.LoginResponse;
import cn.m4399.operate.support.network.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Observable;

/**
 * Holds the current user, keeps it in Prefs, and tells the observers each change of user.
 */
public class UserManager extends Observable {
    private static final String KEY_USER = "key_user";
    /**
     * Package-visible and null until it is loaded or set; after clearUser it holds the empty user,
     * not null.
     */
    UserModel user;

    void showLogin(Activity activity, Callback<UserModel> callback) {
        AccountLogin.login(activity, 21, callback);
    }

    /**
     * Restores the saved user (once) and hands it on; with none saved the callback gets FAILURE.
     */
    void loadUser(Callback<UserModel> callback) {
        if (user == null) {
            // restore runs only while user is null, so a restore that finds nothing is tried again
            // on the next call.
            user = restore();
        }
        if (callback != null) {
            callback.onResult(user == null
                    ? new LoginResult<UserModel>(LoginResult.FAILURE)
                    : new LoginResult<>(LoginResult.SUCCESS, user));
        }
    }

    void login(String refreshToken, String uid, String cloudExt, Callback<LoginResponse> callback) {
        // The uid parameters from SdkContext are extended with the refresh token and cloud_ext.
        // The reply arrives on the main thread through HttpRequest.send.
        ParamMap<String, String> params = SdkContext.getInstance().getUidParams(uid)
                .append("refresh_token", refreshToken)
                .append("cloud_ext", cloudExt);
        HttpRequest request = HttpRequest.create();
        request.url("https://m.operator.example/openapiv2/oauth-getinfobyrefresh.html");
        request.params(params);
        request.send(LoginResponse.class, callback);
    }

    void setUser(UserModel user) {
        this.user = user;
        // setChanged is required before notifyObservers; without it Observable sends nothing.
        setChanged();
        notifyObservers(user);
    }

    void saveUser(UserModel user) {
        // Saving neither changes the held user nor notifies observers; setUser is needed for that.
        Prefs.putString(KEY_USER, user.toJson().toString());
    }

    void clearUser() {
        Prefs.remove(KEY_USER);
        setUser(new UserModel());
    }

    private static UserModel restore() {
        String saved = Prefs.getString(KEY_USER, "");
        // Nothing saved gives null, which loadUser reports as FAILURE. A saved value that is not
        // valid JSON is treated the same way.
        if (TextUtils.isEmpty(saved)) {
            return null;
        }
        try {
            return UserModel.fromJson(new JSONObject(saved));
        } catch (JSONException e) {
            return null;
        }
    }
}
