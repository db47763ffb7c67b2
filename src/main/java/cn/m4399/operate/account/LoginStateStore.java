/*
 * Persists one uid and one relogin flag in Prefs. save overwrites both, so only the latest login's
 * state is kept.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.Prefs;
import cn.m4399.operate.provider.UserModel;

/**
 * The last login state of this device: whose it is and whether its session must be renewed by a
 * relogin before its token is used again.
 */
class LoginStateStore {
    private static final String KEY_UID = "login_state_uid";
    private static final String KEY_RELOGIN = "login_state_relogin";

    static void save(UserModel user, boolean relogin) {
        Prefs.putString(KEY_UID, user.uid);
        Prefs.putBoolean(KEY_RELOGIN, relogin);
    }

    static boolean needsRelogin(String uid) {
        // True only for the saved uid with the flag set: after save(A, true), needsRelogin(A)
        // holds and needsRelogin(B) does not.
        return Prefs.getBoolean(KEY_RELOGIN, false) && Prefs.getString(KEY_UID, "").equals(uid);
    }
}
