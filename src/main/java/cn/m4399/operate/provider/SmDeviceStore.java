/*
 * Creates a random 32-hex-character id once and keeps it in Prefs under a fixed key. refresh does
 * the work on AppContext's executor, so getDeviceId returns empty until that task has run.
 */
package cn.m4399.operate.provider;

import android.text.TextUtils;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.Prefs;

import java.util.UUID;

/**
 * The device fingerprint ("SM" id), kept in Prefs once made. No fingerprint SDK is linked in, so
 * the fingerprint is a random id made on the first refresh.
 */
class SmDeviceStore {
    private static final String KEY = "device_sm_id";

    void refresh() {
        AppContext.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                // A value that is already stored is never replaced, so repeated refreshes keep the
                // first id.
                if (TextUtils.isEmpty(Prefs.getString(KEY, ""))) {
                    Prefs.putString(KEY, UUID.randomUUID().toString().replace("-", ""));
                }
            }
        });
    }

    String getDeviceId() {
        return Prefs.getString(KEY, "");
    }
}
