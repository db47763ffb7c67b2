package cn.m4399.operate;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rules a JSON reply must meet: keys with an expected value, and keys that must be present.
 */
public class ResponseValidator {
    private final Map<String, Object> expected = new LinkedHashMap<>();
    private final List<String> required = new ArrayList<>();

    public ResponseValidator expect(int value, String key) {
        // A key set twice keeps only the later value.
        expected.put(key, value);
        return this;
    }

    public ResponseValidator require(String... keys) {
        for (String key : keys) {
            required.add(key);
        }
        return this;
    }

    /**
     * False for a null object; otherwise true when every rule holds.
     */
    public boolean validate(JSONObject json) {
        if (json == null) {
            return false;
        }
        for (Map.Entry<String, Object> e : expected.entrySet()) {
            // Compared as text, so expect(200, "code") passes for both 200 and "200" in the reply.
            if (!json.has(e.getKey()) || !String.valueOf(e.getValue()).equals(json.optString(e.getKey()))) {
                return false;
            }
        }
        for (String key : required) {
            // isNull is true for an absent key as well as for a JSON null.
            if (json.isNull(key)) {
                return false;
            }
        }
        return true;
    }
}
