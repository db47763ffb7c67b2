/*
 * Every constructor and the onEvent body are empty, so events are ignored unless onEvent is
 * overridden.
 */
package app.sdk.reflect;

import app.sdk.config.AdConfig;

public class AdEventListener {
    public AdEventListener() {
    }

    public AdEventListener(boolean enabled) {
    }

    public void onEvent(AdConfig event) {
    }
}
