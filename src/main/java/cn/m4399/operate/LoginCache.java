/*
 * Keeps the carrier pre-login result that CtAuth returns and reuses it while it is valid. fetch()
 * answers from the kept result at once, or asks CtAuth and then stores and reports the answer on
 * the main thread. init() passes fetch's code and message to an AuthCallback, and getStatus()
 * reports the kept code and masked phone.
 */
package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;

import cn.com.chinatelecom.account.sdk.CtAuth;
import cn.com.chinatelecom.account.sdk.ResultListener;

/**
 * The Telecom number prefetch: keeps the last one while it is valid. Results come on the main thread.
 */
public class LoginCache {
    private static final int TIMEOUT = 5000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private CacheData data;

    public void init(String appId, String serviceName, final AuthCallback callback) {
        Logger.debug("====== 1.3 Prefetch 3rd service: %s, %s", serviceName, appId);
        fetch(new Callback<CacheData>() {
            @Override
            public void onResult(LoginResult<CacheData> result) {
                callback.onResult(result.getCode(), result.getMessage());
            }
        });
    }

    public void fetch(final Callback<CacheData> callback) {
        // A cached answer comes back synchronously on the caller's thread, unlike a fresh fetch,
        // which is posted.
        if (data != null && data.isValid()) {
            callback.onResult(data.toResult());
            return;
        }
        CtAuth.getInstance().requestPreLogin(TIMEOUT, new ResultListener() {
            @Override
            public void onResult(String json) {
                final CacheData fetched = new CacheData(AuthResult.parse(json));
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // data is stored before the callback runs, so a callback that calls fetch
                        // again gets this result while it is valid.
                        data = fetched;
                        callback.onResult(fetched.toResult());
                    }
                });
            }
        });
    }

    /** Carrier 2 is Telecom; code 80104 until a prefetch has run. */
    public LoginStatus getStatus() {
        return data == null ? new LoginStatus(80104, 2, 1, null, false)
                : new LoginStatus(data.code, 2, 1, data.maskedPhone, false);
    }

    public void clear() {
        data = null;
    }
}
