/*
 * Collects error details through chained setters and sends them in one HTTP request when report is
 * called. Details sit in a string map under fixed key names, so a later setter for the same key
 * replaces the earlier value. Action and params are kept apart and added only at report time.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cn.m4399.operate.provider.SdkContext;
import cn.m4399.operate.support.network.HttpRequest;

public class ErrorReporter {
    private final Map<String, String> detailMap = new HashMap<>();
    private String action;
    private Object params;

    public ErrorReporter withStatusCode(int statusCode) {
        detailMap.put("statusCode", String.valueOf(statusCode));
        return this;
    }

    public ErrorReporter withActivity(Activity activity) {
        if (activity != null) {
            // Shares the entry key with withEntry; the last call wins.
            detailMap.put("entry", activity.getClass().getSimpleName());
        }
        return this;
    }

    public ErrorReporter withIntent(Intent intent) {
        if (intent != null) {
            if (intent.getExtras() != null) {
                detailMap.put("intentExtras", intent.getExtras().toString());
            }
            detailMap.put("package", intent.getPackage());
        }
        return this;
    }

    public ErrorReporter withParams(Object params) {
        this.params = params;
        return this;
    }

    public ErrorReporter withAction(String action) {
        this.action = action;
        return this;
    }

    public ErrorReporter putDetail(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            // A null value is stored as the text "null"; an empty or null key is ignored.
            detailMap.put(key, String.valueOf(value));
        }
        return this;
    }

    public ErrorReporter withError(Throwable e) {
        // Uses the same key as withErrorResponse and stores the throwable's toString, its class
        // name followed by its message.
        detailMap.put("errorResponse", e.toString());
        return this;
    }

    /**
     * Report the error.
     * <p>
     * The report only contains the details collected before this call.
     */
    public void report() {
        // The device parameter map is the base of the request; action, a millisecond timestamp and
        // the detail JSON are added on top of it.
        Map<String, String> collectedInfo = SdkContext.getInstance().getDeviceParams();
        collectedInfo.put("action", action);
        collectedInfo.put("timestamp", String.valueOf(System.currentTimeMillis()));

        JSONObject detailJson = new JSONObject(detailMap);
        try {
            if (params != null) {
                // params goes in as a nested JSON value; if JSONObject rejects it, the error is
                // printed and the report is sent without it.
                detailJson.put("params", params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        collectedInfo.put("detail", detailJson.toString());

        HttpRequest request = HttpRequest.create();
        request.url("https://stats.example/playtime/report_error.html");
        request.params(collectedInfo);
        request.send();
    }

    public ErrorReporter withEntry(String entry) {
        detailMap.put("entry", entry);
        return this;
    }

    public ErrorReporter withErrorResponse(String error) {
        detailMap.put("errorResponse", error);
        return this;
    }

    public ErrorReporter withUrl(String url) {
        detailMap.put("url", url);
        return this;
    }

    public ErrorReporter withUserAgent(String ua) {
        detailMap.put("ua", ua);
        return this;
    }
}
