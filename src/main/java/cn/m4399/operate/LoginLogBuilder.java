/*
 * Collects an event name, a LoginResult and the carrier SDK's name, version, canal id and app id.
 * build() puts them with the current time into one JSON object. setResult must come before
 * build(), which reads the result's code, message and data.
 */
package cn.m4399.operate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One log entry of a carrier login: the event, its result and the carrier SDK in use.
 */
public class LoginLogBuilder {
    private String event;
    private LoginResult<?> result;
    private String sdkName;
    private String sdkVersion;
    private String canalId;
    private String appId;

    public void setEvent(String event) {
        this.event = event;
    }

    public void setResult(LoginResult<?> result) {
        this.result = result;
    }

    public void setLoginParams(String sdkName, String sdkVersion, String canalId, String appId) {
        this.sdkName = sdkName;
        this.sdkVersion = sdkVersion;
        this.canalId = canalId;
        this.appId = appId;
    }

    public JSONObject build() {
        JSONObject log = new JSONObject();
        try {
            // Fields never set are null, and put with a null value leaves that key out of the log.
            log.put("event", event);
            log.put("time", System.currentTimeMillis());
            log.put("code", result.getCode());
            log.put("message", result.getMessage());
            // data is stored as its string form, so any type fits and null data becomes the text
            // null.
            log.put("data", String.valueOf(result.getData()));
            log.put("sdk", sdkName);
            log.put("sdk_version", sdkVersion);
            log.put("canal_id", canalId);
            log.put("app_id", appId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return log;
    }
}
