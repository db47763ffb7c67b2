/*
 * Holds one announcement read from a JSON object: text, id, link, an optional end time with its
 * text, and a button.
 */
package cn.m4399.operate;

import org.json.JSONArray;
import org.json.JSONObject;

public class Announcement {
    // [公告] 内容
    public String content;
    // [公告] ID
    public String id;
    // [公告] 链接
    public AnnouncementLink link;
    // [公告] 结束文案
    public String finalText;
    // [公告] 结束时间
    public long finalTime = -1;
    // [公告] 按钮
    public AnnouncementButton buttons;

    void parse(JSONObject jsonObject) {
        content = jsonObject.optString("content");
        id = jsonObject.optString("id");
        // 链接
        JSONObject linkObj = jsonObject.optJSONObject("link");
        // The link is created even when the "link" key is missing, and is then handed that null
        // object.
        link = new AnnouncementLink();
        link.parse(linkObj);
        // 最后的结束时间
        JSONObject finalObj = jsonObject.optJSONObject("final");
        if (finalObj != null) {
            // finalTime stays -1 when "final" or its "time" key is absent; finalText stays null
            // without "final" and is empty when only "text" is missing.
            finalTime = finalObj.optLong("time", -1);
            finalText = finalObj.optString("text", "");
        }
        buttons = new AnnouncementButton();
        JSONArray buttonsArray = jsonObject.optJSONArray("buttons");
        if (buttonsArray != null) {
            // Only the first entry of the buttons array is parsed; with no array, buttons stays a
            // fresh unparsed instance.
            buttons.parse(buttonsArray.optJSONObject(0));
        }
    }
}
