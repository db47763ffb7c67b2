/*
 * Observes UserManager once connect has been called. When a change carries a UserModel with an
 * empty uid, as clearUser sends, it unregisters itself.
 */
package cn.m4399.operate.feature.service;

import android.text.TextUtils;

import cn.m4399.operate.provider.UserManager;
import cn.m4399.operate.provider.UserModel;

import java.util.Observable;
import java.util.Observer;

/**
 * The SDK's services of the logged-in user: connected after each login, disconnected when the
 * user logs out.
 */
public class ServiceHolder implements Observer {
    private final UserManager userManager;

    public ServiceHolder(UserManager userManager) {
        this.userManager = userManager;
    }

    public void connect() {
        userManager.addObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only an empty uid counts as logout. A payload that is not a UserModel, or a user that
        // has a uid, leaves the registration in place.
        if (data instanceof UserModel && TextUtils.isEmpty(((UserModel) data).uid)) {
            userManager.deleteObserver(this);
        }
    }
}
