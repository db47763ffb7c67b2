/*
 * Wraps the switches object and treats null as empty. isEnabled is true unless "enabled" is
 * present as 0, so a missing key means on.
 */
package cn.m4399.operate.provider;

import org.json.JSONObject;

/**
 * The server's switches from the game config; the SDK stays on unless "enabled" is 0.
 */
public class SwitchState {
    private final JSONObject switches;

    SwitchState(JSONObject switches) {
        this.switches = switches != null ? switches : new JSONObject();
    }

    public boolean isEnabled() {
        return switches.optInt("enabled", 1) != 0;
    }
}
