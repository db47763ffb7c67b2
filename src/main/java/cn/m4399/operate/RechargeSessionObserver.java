package cn.m4399.operate;

import android.text.TextUtils;

import cn.m4399.operate.provider.SdkContext;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.recharge.cache.RechargeCache;
import cn.m4399.operate.recharge.remote.session.RechargeClient;
import cn.m4399.operate.recharge.remote.session.RechargeSession;

import java.util.Observable;
import java.util.Observer;

/**
 * Observes user changes and keeps the recharge client and session bound to the current user.
 */
public class RechargeSessionObserver implements Observer {
    final Dispatcher dispatcher = new Dispatcher();
    final BalanceLoader balanceLoader = new BalanceLoader();
    final RechargeLoader rechargeLoader = new RechargeLoader();

    RechargeClient rechargeClient;
    RechargeSession rechargeSession;
    private ServerConfig serverConfig;
    private String userId;

    public RechargeSessionObserver() {
        new EventQueue();
        new SessionTimer();
        new RechargeCache();
    }

    private void onUserChanged(String uid) {
        // If it has logged in and only the user is switched, the business operator will be restarted.
        userId = uid;
        // The client is always rebuilt with the new uid and the current dispatch token.
        rechargeClient = new RechargeClient(uid, dispatcher.state.token);
        // The session is replaced only when a server config exists. The old one is stopped first,
        // so two never run at once.
        if (serverConfig != null) {
            if (rechargeSession != null) {
                rechargeSession.stop();
            }
            rechargeSession = new RechargeSession(serverConfig);
            rechargeSession.start();
        }

        // The balance is reloaded after every binding change.
        balanceLoader.load();
    }

    /**
     * Registers this observer with SdkContext so later user changes arrive through update.
     */
    private void bindUser() {
        SdkContext.getInstance().prepare();
        SdkContext.getInstance().addObserver(this);

        UserModel user = SdkContext.getInstance().getUser();
        // Only a valid user starts a session here. Otherwise binding waits for update.
        if (user.isValid()) {
            startSession(user.uid);
        }
    }

    private void clearSession() {
        // A null userId makes the next update start a fresh session.
        userId = null;
        rechargeClient = null;
        if (rechargeSession != null) {
            rechargeSession.stop();
            rechargeSession = null;
        }

        balanceLoader.load();
    }

    /**
     * Get the currently used dispatch status
     *
     * @return Dispatch status
     */
    DispatchState getState() {
        return dispatcher.state;
    }

    /**
     * Start the business session for the given user
     *
     * @param uid User ID
     */
    void startSession(String uid) {
        userId = uid;
        rechargeClient = new RechargeClient(uid, dispatcher.state.token);
        if (serverConfig != null) {
            rechargeSession = new RechargeSession(serverConfig);
            rechargeSession.start();
        }

        balanceLoader.load();
    }

    /**
     * Dispatches, and on success binds to the current user.
     */
    public void refreshUser() {
        // bindUser runs only on a successful dispatch. A failed dispatch leaves the current
        // binding as it is.
        dispatcher.dispatch(new Callback<DispatchState>() {
            @Override
            public void onResult(LoginResult<DispatchState> result) {
                if (result.isSuccess()) {
                    bindUser();
                }
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        // Notifications whose payload is not a UserModel are ignored.
        if (!(data instanceof UserModel)) {
            return;
        }
        UserModel user = (UserModel) data;
        // With no user bound yet, a session starts for the notified uid; an empty uid leaves it cleared.
        if (userId == null) {
            if (!TextUtils.isEmpty(user.uid)) {
                startSession(user.uid);
            }
        } else if (TextUtils.isEmpty(user.uid)) {
            clearSession();
        } else if (!TextUtils.equals(user.uid, userId)) {
            onUserChanged(user.uid);
        }
    }
}
