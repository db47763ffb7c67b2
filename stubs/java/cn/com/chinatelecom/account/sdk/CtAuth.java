/*
 * Stand-in for the China Telecom one-key login SDK (CtAuth): init with the carrier app id and secret,
 * an asynchronous number prefetch answering with the SIM's masked number, and the SDK's auth page
 * (ui.AuthActivity) that answers with an access code once the user confirms (see stubs.carrier.SimCard).
 * Result codes of the page: 0 login, 80200 back, 80201 other login way.
 */
package cn.com.chinatelecom.account.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import cn.com.chinatelecom.account.sdk.ui.AuthActivity;
import stubs.carrier.SimCard;

public final class CtAuth {
    private static final CtAuth INSTANCE = new CtAuth();

    private String appId;
    private String appSecret;
    AuthPageConfig pageConfig;
    AuthViewConfig viewConfig;
    ResultListener pageListener;
    Activity page;

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appSecret, boolean debug) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    /** Prefetches the number on a background thread; the listener gets the carrier's JSON there. */
    public void requestPreLogin(int timeoutMs, final ResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject data = new JSONObject();
                try {
                    data.put("number", SimCard.maskedPhone());
                    data.put("expiredTime", 3600);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onResult(initialised() ? result(0, "success", data) : result(-64001, "not initialised", null));
            }
        }, "ct-prefetch").start();
    }

    public void openAuthActivity(Activity activity, AuthPageConfig pageConfig, AuthViewConfig viewConfig,
                                 ResultListener listener) {
        if (!initialised()) {
            listener.onResult(result(-64001, "not initialised", null));
            return;
        }
        this.pageConfig = pageConfig;
        this.viewConfig = viewConfig;
        this.pageListener = listener;
        activity.startActivity(new Intent(activity, AuthActivity.class));
    }

    public void finishAuthActivity() {
        if (page != null) {
            page.finish();
            page = null;
        }
    }

    /** The auth page reports the user's choice through this. */
    public void onPageResult(int code, String msg) {
        JSONObject data = null;
        if (code == 0) {
            data = new JSONObject();
            try {
                data.put("accessCode", SimCard.issueAccessCode("ct"));
                data.put("authCode", UUID.randomUUID().toString().replace("-", ""));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        pageListener.onResult(result(code, msg, data));
    }

    public AuthPageConfig pageConfig() {
        return pageConfig;
    }

    public AuthViewConfig viewConfig() {
        return viewConfig;
    }

    public void setPage(Activity page) {
        this.page = page;
    }

    private boolean initialised() {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSecret);
    }

    private static String result(int code, String msg, JSONObject data) {
        JSONObject json = new JSONObject();
        try {
            json.put("result", code);
            json.put("msg", msg);
            json.putOpt("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
