/*
 * Keeps a udid both in memory and in Prefs. load copies the stored value into memory, and setUdid
 * updates both places.
 */
package cn.m4399.operate.provider;

import android.text.TextUtils;

import cn.m4399.operate.Prefs;

/**
 * The udid handed back by the game-centre app, kept in Prefs.
 */
class UdidManager {
    private static final String KEY = "game_box_udid";
    private String udid = "";

    void load() {
        udid = Prefs.getString(KEY, "");
    }

    String getUdid() {
        return udid;
    }

    void setUdid(String udid) {
        // Null or empty input is ignored, so this method never clears a stored udid.
        if (!TextUtils.isEmpty(udid)) {
            this.udid = udid;
            Prefs.putString(KEY, udid);
        }
    }
}
