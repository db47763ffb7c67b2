/*
 * Singleton holding the state of one carrier login at a time. startLogin sets the provider and the
 * game's AuthContext and empties the page list, and ViewHelper adds each auth page it dresses. A
 * cancel or a result ends the login. Both kinds of result go through deliver, which posts to the
 * main looper, empties the page list and only then calls the AuthContext's callback, so any thread
 * may report.
 */
package cn.m4399.operate.account.login.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.m4399.operate.AuthContext;
import cn.m4399.operate.LoginProvider;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.provider.GameConfig;
import cn.m4399.operate.provider.SdkContext;
import cn.m4399.operate.provider.UserModel;

/**
 * The carrier-login facade: the provider in use, the pending login and the pages opened for it.
 * Results reach the game's callback on the main thread.
 */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Pages of the current login, in the order ViewHelper first saw them; getPageStack hands out
     * this live list, not a copy.
     */
    private final List<Activity> pageStack = new ArrayList<>();
    private final ViewHelper viewHelper = new ViewHelper();
    private LoginProvider provider;
    private AuthContext authContext;

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /** Called by a provider when a login starts: it becomes the provider in use. */
    public void startLogin(LoginProvider provider, AuthContext context) {
        this.provider = provider;
        this.authContext = context;
        // Pages of an earlier login are forgotten here, not finished.
        pageStack.clear();
    }

    public LoginProvider getProvider() {
        return provider;
    }

    public AuthContext getAuthContext() {
        return authContext;
    }

    public List<Activity> getPageStack() {
        return pageStack;
    }

    public ViewHelper getViewHelper() {
        return viewHelper;
    }

    /** The game's client id from the server config; empty before init. */
    public String getClientId() {
        GameConfig config = SdkContext.getInstance().getGameConfig();
        return config == null ? "" : config.client.id;
    }

    /** Closes the pages of the pending login and reports it cancelled (80200). */
    public void cancel() {
        // Iterates over a copy, so changes to the list while pages finish don't disturb the loop.
        for (Activity page : new ArrayList<>(pageStack)) {
            page.finish();
        }
        // Without a pending login the pages still close, but no failure is reported.
        if (authContext != null) {
            notifyFailure(authContext, 80200, ResUtil.getString("unicom_message_80200"));
        }
    }

    /**
     * Success is code 0 with the user; failures carry no user.
     */
    public static void notifySuccess(AuthContext context, UserModel user) {
        deliver(context, new LoginResult<UserModel>(0, true, "success", user));
    }

    public static void notifyFailure(AuthContext context, int code, String msg) {
        deliver(context, new LoginResult<UserModel>(code, false, msg, null));
    }

    private static void deliver(final AuthContext context, final LoginResult<UserModel> result) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Once a result is out, the pages are forgotten, not finished.
                INSTANCE.pageStack.clear();
                context.getCallback().onResult(result);
            }
        });
    }

    /**
     * Dresses a carrier SDK's auth page (app logo, service label) and keeps it among the login's
     * pages. Runs on every resume, so it only sets what is missing.
     */
    public class ViewHelper {
        public void apply(Activity page) {
            ImageView logo = page.findViewById(ResUtil.getViewId("ct_account_app_logo"));
            // Only an empty logo is filled, so a logo the carrier page already set is kept; the
            // label is set on every call.
            if (logo != null && logo.getDrawable() == null) {
                logo.setImageResource(LoginTracker.getInstance().getAppIcon());
            }
            TextView brand = page.findViewById(ResUtil.getViewId("ct_account_brand_view"));
            if (brand != null) {
                brand.setText(LoginTracker.getInstance().providerLabelId());
            }
            // Each page is recorded once, however often it resumes.
            if (!pageStack.contains(page)) {
                pageStack.add(page);
            }
        }
    }
}
