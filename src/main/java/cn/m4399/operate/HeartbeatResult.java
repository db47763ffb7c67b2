/*
 * Reads a heartbeat reply. isSuccess asks ResponseValidator whether the reply has a result. parse
 * then fills the token, the next interval, seven prompts, an announcement, the params, extra and
 * tip. A prompt whose key is absent parses to null, so callers check each one before showing it.
 */
package cn.m4399.operate;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The "result" of a heartbeat reply: the session token, the next interval, and what to show.
 */
public class HeartbeatResult implements ResponseParser {
    public String token = "";
    public int interval;
    public Prompt popup, hint, toast, floatPrompt, page, banner, extraPopup;
    public Announcement announcement;
    /**
     * parse adds to this map without clearing it, so parsing twice into one instance keeps earlier
     * keys the later reply lacks.
     */
    public Map<String, Object> params = new HashMap<>();
    public JSONObject extra;
    public String tip;

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        return new ResponseValidator().require("result").validate(json);
    }

    @Override
    public void parse(JSONObject json) {
        token = json.optString("token");
        // optInt gives 0 when interval is missing or not a number.
        interval = json.optInt("interval");
        popup = Prompt.parse(json.optJSONObject("popup"));
        hint = Prompt.parse(json.optJSONObject("hint"));
        toast = Prompt.parse(json.optJSONObject("toast"));
        floatPrompt = Prompt.parse(json.optJSONObject("float"));
        page = Prompt.parse(json.optJSONObject("page"));
        banner = Prompt.parse(json.optJSONObject("banner"));
        extraPopup = Prompt.parse(json.optJSONObject("extra_popup"));
        JSONObject announcementJson = json.optJSONObject("announcement");
        // A missing announcement leaves the field as it was, which is null on a fresh instance.
        if (announcementJson != null) {
            announcement = new Announcement();
            announcement.parse(announcementJson);
        }
        JSONObject paramsJson = json.optJSONObject("params");
        if (paramsJson != null) {
            for (Iterator<String> keys = paramsJson.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // opt keeps each value's JSON type, so nested values arrive as JSONObject or
                // JSONArray and numbers as numbers.
                params.put(key, paramsJson.opt(key));
            }
        }
        extra = json.optJSONObject("extra");
        tip = json.optString("tip");
    }

    /**
     * One thing the server asks to show: a title, a text, and buttons with their actions
     * (kill_process or exit_popup). A blocking prompt holds the game until it is closed.
     */
    public static class Prompt {
        public String title;
        public String content;
        public boolean blocking;
        public String[] buttonNames = new String[0];
        public String[] buttonActions = new String[0];

        static Prompt parse(JSONObject json) {
            if (json == null) {
                return null;
            }
            Prompt prompt = new Prompt();
            prompt.title = json.optString("title");
            prompt.content = json.optString("content");
            // Only the value 1 makes a prompt blocking; a missing key or any other number leaves
            // it non-blocking.
            prompt.blocking = json.optInt("blocking") == 1;
            JSONArray buttons = json.optJSONArray("buttons");
            if (buttons != null) {
                prompt.buttonNames = new String[buttons.length()];
                prompt.buttonActions = new String[buttons.length()];
                // Names and actions share an index. An entry that isn't an object gives empty
                // strings at its index rather than shifting later buttons.
                for (int i = 0; i < buttons.length(); i++) {
                    JSONObject button = buttons.optJSONObject(i);
                    prompt.buttonNames[i] = button == null ? "" : button.optString("name");
                    prompt.buttonActions[i] = button == null ? "" : button.optString("action");
                }
            }
            return prompt;
        }
    }
}
