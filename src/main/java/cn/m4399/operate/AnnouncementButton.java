/*
 * Parses an announcement button's name and action from its JSON object.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * The button of an announcement; empty when the announcement has none.
 */
public class AnnouncementButton {
    public String name = "";
    public String action = "";

    void parse(JSONObject json) {
        // Fields start as empty strings, so a null object leaves both empty instead of null.
        if (json != null) {
            name = json.optString("name");
            action = json.optString("action");
        }
    }
}
