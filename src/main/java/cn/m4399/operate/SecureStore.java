package cn.m4399.operate;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Values kept encoded in the SDK's private store "operate_secure" (Base64 of the UTF-8 text).
 */
public class SecureStore {
    public static String get(String key, String def) {
        Context context = AppContext.getContext();
        String value = context == null ? null
                : context.getSharedPreferences("operate_secure", Context.MODE_PRIVATE).getString(key, null);
        if (value == null) {
            return def;
        }
        try {
            // NO_WRAP matches a stored value without line breaks; bad padding or characters throw
            // IllegalArgumentException, which is handled below.
            return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return def;
        }
    }
}
