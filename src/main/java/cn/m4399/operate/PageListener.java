package cn.m4399.operate;

import android.content.Context;

import org.json.JSONObject;

/**
 * Told when a carrier auth page starts and ends its authorisation.
 */
public interface PageListener {
    void onStart(Context context, JSONObject result);

    void onEnd(Context context, JSONObject result);
}
