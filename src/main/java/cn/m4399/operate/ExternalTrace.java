/*
 * Builds a one-key JSON object naming the source; the source starts empty, so an unset trace gives
 * {"source":""}.
 */
package cn.m4399.operate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marks where the SDK launched another app from; built into a JSON string extra.
 */
public class ExternalTrace {
    private String source = "";

    public ExternalTrace setSource(String source) {
        this.source = source;
        return this;
    }

    public String build() {
        try {
            // With a null source, put removes the key, so build() then returns {}.
            return new JSONObject().put("source", source).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
