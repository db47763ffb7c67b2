/*
 * Holds one HTTP reply's status and body, and parses the body once, at construction, into a
 * JSONObject. A body that org.json cannot read as an object, such as an array, plain text or an
 * HTML page, leaves the JSON view null.
 */
package cn.m4399.operate.support.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A raw HTTP reply: status and body text, and the body as JSON when it is a JSON object.
 */
public class HttpResult {
    private final int status;
    private final String body;
    private final JSONObject json;

    HttpResult(int status, String body) {
        this.status = status;
        this.body = body;
        JSONObject parsed = null;
        try {
            // Parsing happens only here, so getJson never reparses. A JSONException is swallowed
            // on purpose, which keeps parsed at null.
            parsed = new JSONObject(body);
        } catch (JSONException e) {
            // not a JSON object
        }
        this.json = parsed;
    }

    public int getStatus() {
        return status;
    }

    public String getBody() {
        return body;
    }

    /**
     * Null when the body is not a JSON object.
     */
    public JSONObject getJson() {
        return json;
    }
}
