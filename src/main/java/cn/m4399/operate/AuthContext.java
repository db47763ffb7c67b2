/*
 * Immutable pair of the activity and user callback for one pending login, set at construction and
 * read through getters.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.provider.UserModel;

/**
 * The pending carrier login: the game's activity and the callback that gets the user.
 */
public class AuthContext {
    final Activity activity;
    /**
     * Final fields: a new login needs a new AuthContext.
     */
    final Callback<UserModel> callback;

    public AuthContext(Activity activity, Callback<UserModel> callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public Activity getActivity() {
        return activity;
    }

    public Callback<UserModel> getCallback() {
        return callback;
    }
}
