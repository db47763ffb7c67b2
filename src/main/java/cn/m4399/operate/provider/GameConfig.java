/*
 * Parses the game configuration reply into typed nested objects. HttpRequest builds it with the
 * no-argument constructor, calls isSuccess, then passes the result object to parse. Each nested
 * class reads its section through orEmpty, so a missing section gives empty strings, zero and
 * false, apart from the defaults written in its constructor. parse never touches funcSwitch and
 * sdkCheck; they change only through their setters.
 */
package cn.m4399.operate.provider;

import cn.m4399.operate.ResponseParser;
import cn.m4399.operate.ResponseValidator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game's configuration from conf.html. Every nested part is set after parse (empty when the
 * reply leaves it out), except team and agreement, which stay null when absent.
 */
public class GameConfig implements ResponseParser {
    /**
     * Field initialisers build every part from an empty object, so these parts can be read before
     * any parse, or if none happens.
     */
    public Settings settings = new Settings(null);
    /**
     * Callers must null-check team and agreement, unlike the other parts.
     */
    public Team team;
    public AntiConfig antiConfig = new AntiConfig(null);
    public PopupConfig popupConfig = new PopupConfig(null);
    public Agreement agreement;
    public GameBox gameBox = new GameBox(null);
    public Id client = new Id(null);
    public Id game = new Id(null);
    public TaskOption taskOption = new TaskOption(null);
    public JSONObject funcSwitch = new JSONObject();
    public JSONObject sdkCheck = new JSONObject();

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        // Judged from the JSON body alone through ResponseValidator; the code argument passed in
        // is not used.
        return new ResponseValidator().expect(200, "code").require("result").validate(json);
    }

    @Override
    public void parse(JSONObject json) {
        // Every part is rebuilt on each parse, so a later reply that leaves a section out resets
        // that section instead of keeping the old values.
        settings = new Settings(json.optJSONObject("settings"));
        JSONObject teamJson = json.optJSONObject("team");
        team = teamJson == null ? null : new Team(teamJson);
        antiConfig = new AntiConfig(json.optJSONObject("anti"));
        popupConfig = new PopupConfig(json.optJSONObject("popup"));
        JSONObject agreementJson = json.optJSONObject("agreement");
        agreement = agreementJson == null ? null : new Agreement(agreementJson);
        gameBox = new GameBox(json.optJSONObject("game_box"));
        client = new Id(json.optJSONObject("client"));
        game = new Id(json.optJSONObject("game"));
        taskOption = new TaskOption(json.optJSONObject("task_option"));
    }

    public void setFuncSwitch(JSONObject funcSwitch) {
        // Null is stored as an empty object so that readers never see null; setSdkCheck follows
        // the same rule.
        this.funcSwitch = funcSwitch != null ? funcSwitch : new JSONObject();
    }

    public void setSdkCheck(JSONObject sdkCheck) {
        this.sdkCheck = sdkCheck != null ? sdkCheck : new JSONObject();
    }

    /**
     * A shared guard that lets every nested constructor accept null.
     */
    private static JSONObject orEmpty(JSONObject json) {
        return json != null ? json : new JSONObject();
    }

    public static class Settings {
        public final String appName;
        public final JSONObject switches;

        Settings(JSONObject json) {
            json = orEmpty(json);
            appName = json.optString("app_name");
            switches = orEmpty(json.optJSONObject("switches"));
        }
    }

    public static class Team {
        public final String id;

        Team(JSONObject json) {
            // Only ever called with a non-null object, because parse checks for one first;
            // Agreement is built the same way.
            id = json.optString("id");
        }
    }

    public static class AntiConfig {
        /** Seconds between two heartbeats. */
        public final int interval;
        public final String ptid;
        public final String secret;
        public final boolean signRequired;
        public final int maxRetries;
        /** Seconds before an offline retry. */
        public final int retryDelay;

        AntiConfig(JSONObject json) {
            json = orEmpty(json);
            // Defaults are 300 seconds between heartbeats and 5 seconds before a retry, while
            // maxRetries falls back to 0.
            interval = json.optInt("interval", 300);
            ptid = json.optString("ptid");
            secret = json.optString("secret");
            // Only the value 1 turns signing on. A missing key, 0 or any other number leaves it
            // off.
            signRequired = json.optInt("sign_required") == 1;
            maxRetries = json.optInt("max_retries");
            retryDelay = json.optInt("retry_delay", 5);
        }
    }

    public static class PopupConfig {
        public final boolean enabled;
        public final int threshold;
        public final String title;
        public final String message;
        public final Button[] buttons;

        PopupConfig(JSONObject json) {
            json = orEmpty(json);
            // enabled and threshold default to on and 1 when absent, unlike the flags of the other
            // sections, which default to off.
            enabled = json.optInt("enabled", 1) == 1;
            threshold = json.optInt("threshold", 1);
            title = json.optString("title");
            message = json.optString("message");
            JSONArray array = json.optJSONArray("buttons");
            // buttons is null, not empty, when the array is missing. An entry that is not an
            // object is kept as a null slot, so indexes match the reply. For example, an array
            // holding one object and then a number gives a length-2 array whose second element is
            // null.
            if (array == null) {
                buttons = null;
            } else {
                buttons = new Button[array.length()];
                for (int i = 0; i < buttons.length; i++) {
                    JSONObject button = array.optJSONObject(i);
                    buttons[i] = button == null ? null : new Button(button);
                }
            }
        }

        public static class Button {
            public final String text;
            /** kill_process, exit_popup or retry. */
            public final String action;

            Button(JSONObject json) {
                text = json.optString("text");
                action = json.optString("action");
            }
        }
    }

    public static class Agreement {
        public final String protocol;

        Agreement(JSONObject json) {
            protocol = json.optString("protocol");
        }
    }

    public static class GameBox {
        public final boolean required;
        public final boolean enabled;
        /** The install prompts of Collector, shown at login and at switch. */
        public final JSONObject loginEntry;
        public final JSONObject switchEntry;

        GameBox(JSONObject json) {
            json = orEmpty(json);
            // Each flag is on only for the value 1.
            required = json.optInt("required") == 1;
            enabled = json.optInt("enabled") == 1;
            // Missing prompt objects become empty objects, so these two fields are never null.
            loginEntry = orEmpty(json.optJSONObject("login_entry"));
            switchEntry = orEmpty(json.optJSONObject("switch_entry"));
        }
    }

    public static class Id {
        public final String id;

        Id(JSONObject json) {
            // A missing section, or a missing id inside it, gives an empty id.
            id = orEmpty(json).optString("id");
        }
    }

    public static class TaskOption {
        private final boolean enabled;

        TaskOption(JSONObject json) {
            // The flag is readable only through enabled(), and it is on only for the value 1.
            enabled = orEmpty(json).optInt("enabled") == 1;
        }

        public boolean enabled() {
            return enabled;
        }
    }
}
