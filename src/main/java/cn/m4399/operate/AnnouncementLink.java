/*
 * Parses an announcement link's text and URL from its JSON object.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * The link of an announcement; empty when the announcement has none.
 */
public class AnnouncementLink {
    public String text = "";
    public String url = "";

    void parse(JSONObject json) {
        // Fields start as empty strings, so a null object leaves both empty instead of null.
        if (json != null) {
            text = json.optString("text");
            url = json.optString("url");
        }
    }
}
