/*
 * Fetches the phone-number pre-login status from the carrier SDK and caches it with an absolute
 * expiry. When asked, it first checks with the project server whether the number is new. preLogin
 * stores the app id, service and new-user flag that later fetches reuse, so it must run before
 * fetch can give a checked status. Every path ends in deliver, which replaces the cached status,
 * failures included, and then calls back.
 */
package cn.m4399.operate.account.onekey.cu;

import android.os.Handler;
import android.os.Looper;

import com.unicom.online.account.shield.UniAccountHelper;

import cn.m4399.operate.AuthCallback;
import cn.m4399.operate.Callback;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.LoginStatus;
import cn.m4399.operate.support.network.HttpRequest;

/**
 * The Unicom number prefetch: keeps the last status while it is valid, and with the new-user check
 * on asks the server whether the number is new. Results come on the main thread.
 */
class CuLoginSession {
    private static final String CHECK_URL = "https://m.operator.example/openapiv2/oauth-3rdCheck.html";
    private static final int TIMEOUT = 5000;

    /**
     * Carrier results are posted here, so the server check or delivery after a carrier call runs
     * on the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Starts as an empty status. fetch serves it again only while isValid holds, and clear
     * replaces it.
     */
    private CuPreLoginStatus status = new CuPreLoginStatus();
    private String appId;
    private String service;
    private boolean newUser;

    /**
     * Always asks the carrier afresh, ignoring the cache, and passes only the code and message on
     * to the caller.
     */
    void preLogin(String appId, String service, boolean newUser, final AuthCallback callback) {
        this.appId = appId;
        this.service = service;
        this.newUser = newUser;
        prefetch(new Callback<CuPreLoginStatus>() {
            @Override
            public void onResult(LoginResult<CuPreLoginStatus> result) {
                callback.onResult(result.getCode(), result.getMessage());
            }
        });
    }

    /**
     * A valid cached status is returned without a carrier call. Otherwise the same path as
     * preLogin runs, using the settings stored by the last preLogin.
     */
    void fetch(Callback<CuPreLoginStatus> callback) {
        if (status.isValid()) {
            deliver(status, callback);
        } else {
            prefetch(callback);
        }
    }

    private void prefetch(final Callback<CuPreLoginStatus> callback) {
        UniAccountHelper.getInstance().mobileAuth(TIMEOUT, new UniAccountHelper.ResultListener() {
            @Override
            public void onResult(String json) {
                // The status is parsed and its expiry made absolute on the carrier's callback
                // thread, before the hop to the main thread.
                final CuPreLoginStatus fetched = CuPreLoginStatus.parse(json);
                // The carrier gives the lifetime in seconds; isValid compares absolute milliseconds.
                fetched.expiry = System.currentTimeMillis() + fetched.expiry * 1000;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The server check runs only for a successful carrier result (code 0), and
                        // only when preLogin asked for it.
                        if (fetched.resultCode == 0 && newUser) {
                            checkNumber(fetched, callback);
                        } else {
                            deliver(fetched, callback);
                        }
                    }
                });
            }
        });
    }

    private void checkNumber(final CuPreLoginStatus fetched, final Callback<CuPreLoginStatus> callback) {
        // The server checks the carrier's accessCode; the app id and service come from the last
        // preLogin.
        HttpRequest.create().url(CHECK_URL)
                .param("accessCode", fetched.accessCode)
                .param("app_id", appId)
                .param("service", service)
                .send(CuResponseParser.class, new Callback<CuResponseParser>() {
                    @Override
                    public void onResult(LoginResult<CuResponseParser> result) {
                        if (result.isSuccess()) {
                            // On success the server's newer flag is stored in the carrier status,
                            // which is then cached and delivered.
                            fetched.newPhoneNo = result.getData().newer;
                            deliver(fetched, callback);
                        } else {
                            // On failure a status built from the server result is delivered and
                            // cached in place of the carrier's successful one.
                            deliver(new CuPreLoginStatus(result), callback);
                        }
                    }
                });
    }

    /**
     * Caches whatever it is given and reports success exactly when resultCode is 0. For example,
     * code 0 gives isSuccess true, and any other code gives false with that code and message.
     */
    private void deliver(CuPreLoginStatus fetched, Callback<CuPreLoginStatus> callback) {
        status = fetched;
        callback.onResult(new LoginResult<CuPreLoginStatus>(fetched.resultCode, fetched.resultCode == 0,
                fetched.resultMsg, fetched));
    }

    /**
     * The getters read whatever status is cached now, which may be a failure or the empty status
     * left by clear.
     */
    LoginStatus getStatus() {
        return status.toLoginStatus();
    }

    String getMaskedPhone() {
        return status.fakeMobile;
    }

    String getAccessCode() {
        return status.accessCode;
    }

    void clear() {
        status = new CuPreLoginStatus();
    }
}
