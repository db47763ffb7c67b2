/*
 * Checks that RechargeSessionObserver follows SdkContext user changes. After refreshUser and a
 * looper idle it holds a token even without a user. A rechargeClient exists exactly while a user
 * is set, carries that user's uid and reuses the token. Logout clears it, and a later login
 * creates it again.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.m4399.operate.provider.SdkContext;
import cn.m4399.operate.provider.UserModel;

@RunWith(RobolectricTestRunner.class)
public class RechargeSessionObserverTest {
    /**
     * Builds a minimal user; the access token is derived from the uid so each user differs.
     */
    private static UserModel user(String uid) {
        UserModel user = new UserModel();
        user.uid = uid;
        user.accessToken = "token-" + uid;
        return user;
    }

    @Test
    public void sessionFollowsLoginSwitchAndLogout() {
        AppContext.init(RuntimeEnvironment.getApplication());
        SdkContext.getInstance().clearUser();
        RechargeSessionObserver observer = new RechargeSessionObserver();
        observer.refreshUser();
        // refreshUser finishes on the main looper, so the token can only be read after idling it.
        shadowOf(Looper.getMainLooper()).idle();
        String token = observer.getState().token;
        assertNotNull(token);
        assertNull(observer.rechargeClient);

        SdkContext.getInstance().setUser(user("1001"));
        // setUser updates the observer with no looper idle, so the change reaches it
        // synchronously.
        assertEquals("1001", observer.rechargeClient.uid);
        // The token obtained before login is kept for the user's client, not replaced by the
        // user's access token.
        assertEquals(token, observer.rechargeClient.token);

        SdkContext.getInstance().setUser(user("1002"));
        assertEquals("1002", observer.rechargeClient.uid);

        SdkContext.getInstance().clearUser();
        assertNull(observer.rechargeClient);

        SdkContext.getInstance().setUser(user("1003"));
        assertEquals("1003", observer.rechargeClient.uid);
        // The user is cleared at the end so the SdkContext singleton is left empty for other
        // tests.
        SdkContext.getInstance().clearUser();
    }
}
