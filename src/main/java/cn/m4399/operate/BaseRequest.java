/*
 * Subclasses supply the type name, build the JSON body and turn the raw reply string into a result
 * object.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * A typed request body: its type, its JSON body, and the parse of the raw reply.
 */
public abstract class BaseRequest {
    public abstract String type();

    public abstract JSONObject body();

    protected abstract Object parse(String rawBody);
}
