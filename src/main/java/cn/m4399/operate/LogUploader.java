/*
 * Packs the given log objects, in order, into one JSON array and sends it as the single logs
 * parameter of one HTTP request.
 */
package cn.m4399.operate;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.m4399.operate.support.network.HttpRequest;

/**
 * Sends log entries to the log server in the background.
 */
public final class LogUploader {
    private static final String URL = "https://stats.example/sdk/3rd-log.html";

    private LogUploader() {
    }

    public static void upload(JSONObject[] logs) {
        JSONArray array = new JSONArray();
        for (JSONObject log : logs) {
            array.put(log);
        }
        HttpRequest.create().url(URL).param("logs", array.toString()).send();
    }
}
