package cn.m4399.operate;

import java.util.HashMap;
import java.util.Map;

import cn.m4399.operate.provider.SdkContext;

/**
 * Values kept for the logged-in user; refresh() after a login drops them when the user changed.
 */
public class StateCache {
    private static final Map<String, Object> values = new HashMap<>();
    private static String uid;

    public static synchronized void refresh() {
        String current = SdkContext.getInstance().getUser().uid;
        if (current == null ? uid != null : !current.equals(uid)) {
            values.clear();
            uid = current;
        }
    }

    public static synchronized Object get(String key) {
        return values.get(key);
    }

    public static synchronized void put(String key, Object value) {
        values.put(key, value);
    }
}
