/* Stand-in for the Baidu ad SDK's request parameters (com.baidu.mobads.sdk.api.n, with its builder a_2). */
package com.baidu.mobads.sdk.api;

import java.util.HashMap;
import java.util.Map;

public class n {
    final Map<String, String> extras;

    n(Map<String, String> extras) {
        this.extras = extras;
    }

    public static class a_2 {
        private final Map<String, String> extras = new HashMap<>();

        public a_2 a(String key, String value) {
            extras.put(key, value);
            return this;
        }

        public n a() {
            return new n(extras);
        }
    }
}
