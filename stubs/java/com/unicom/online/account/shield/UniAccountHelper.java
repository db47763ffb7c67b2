/*
 * Stand-in for the China Unicom one-key login SDK (UniAccountHelper): init with the carrier app id,
 * and an asynchronous number prefetch that answers, as the carrier does, with the masked number of
 * the SIM and a one-time access code (see stubs.carrier.SimCard).
 */
package com.unicom.online.account.shield;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import stubs.carrier.SimCard;

public class UniAccountHelper {
    public interface ResultListener {
        void onResult(String json);
    }

    private static final UniAccountHelper INSTANCE = new UniAccountHelper();

    private String appId;

    public static UniAccountHelper getInstance() {
        return INSTANCE;
    }

    public void setUseCacheFlag(boolean useCache) {
        // This stand-in keeps no cache: every prefetch asks for a new access code.
    }

    public void init(Context context, String appId, boolean debug) {
        this.appId = appId;
    }

    /** Prefetches the number on a background thread; the listener gets the carrier's JSON there. */
    public void mobileAuth(final int timeoutMs, final ResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onResult(answer());
            }
        }, "uni-prefetch").start();
    }

    private String answer() {
        JSONObject json = new JSONObject();
        try {
            json.put("seq", UUID.randomUUID().toString());
            if (TextUtils.isEmpty(appId)) {
                json.put("resultCode", 101);
                json.put("resultMsg", "appId not initialised");
                return json.toString();
            }
            JSONObject data = new JSONObject();
            data.put("accessCode", SimCard.issueAccessCode("cu"));
            data.put("fakeMobile", SimCard.maskedPhone());
            data.put("exp", 180);
            data.put("operator", 3);
            json.put("resultCode", 100);
            json.put("resultMsg", "success");
            json.put("resultData", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
