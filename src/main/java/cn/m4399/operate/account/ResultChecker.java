/*
 * Static predicates over one anti-addiction result, each read on its own by the login flow:
 * success, a play code, a blocking popup and restricted play.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.HeartbeatResult;
import cn.m4399.operate.LoginResult;

/**
 * Reads the anti-addiction check that follows a login. Its codes: 100 and 200 play freely, 201 play
 * with prompts, 202 a blocking popup, 203 restricted play; any failure is an error.
 */
class ResultChecker {
    static boolean isError(LoginResult<HeartbeatResult> result) {
        return !result.isSuccess();
    }

    static boolean canPlay(LoginResult<HeartbeatResult> result) {
        int code = result.getCode();
        // 202 and 203 are not free play; shouldNotify picks up 203 separately.
        return code == 100 || code == 200 || code == 201;
    }

    /** A blocking popup of the check holds the game, so the login goes no further here. */
    static boolean isHandled(LoginResult<HeartbeatResult> result) {
        HeartbeatResult data = result.getData();
        // Needs both data and a popup; if either is missing, the result counts as not handled.
        return data != null && data.popup != null && data.popup.blocking;
    }

    /** Restricted play still tells the game of the switch. */
    static boolean shouldNotify(LoginResult<HeartbeatResult> result) {
        return result.getCode() == 203;
    }
}
