/*
 * AntiAddiction implements these on the main looper, with its own tracked dialogs and a duration
 * measured from its last reference time.
 */
package cn.m4399.operate.aga.anti;

import cn.m4399.operate.Announcement;
import cn.m4399.operate.HeartbeatResult;

import org.json.JSONObject;

import java.util.Map;

/**
 * The timer and UI side that AntiAddictionChecker drives.
 */
interface AntiDelegate {
    void restartTimer();

    void dismissAll();

    /**
     * params is handed back to the checker when a blocking prompt's button is pressed.
     */
    void show(HeartbeatResult.Prompt prompt, Map<String, Object> params);

    void show(Announcement announcement, Map<String, Object> params);

    void showWithExtra(HeartbeatResult.Prompt extraPopup, Map<String, Object> params, JSONObject extra, String tip);

    void onRestricted();

    /**
     * AntiAddiction resets its duration reference only when login is true.
     */
    void onRequestStart(boolean login);

    /**
     * Seconds played since the last heartbeat.
     */
    int getDuration();

    void onCheckDone();
}
