package cn.m4399.operate;

import org.json.JSONObject;

/**
 * A typed server reply. HttpRequest builds it with its no-argument constructor, asks isSuccess with
 * the HTTP status and the whole body, then hands parse the body's "result" object (or the body when
 * there is none).
 */
public interface ResponseParser {
    boolean isSuccess(int httpStatus, JSONObject body);

    void parse(JSONObject json);
}
