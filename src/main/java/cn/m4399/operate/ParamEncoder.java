package cn.m4399.operate;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encodes a request value for the wire: its UTF-8 bytes XOR the key's bytes (repeated), in
 * Base64. The server decodes it by the same XOR after Base64.
 */
public final class ParamEncoder {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private ParamEncoder() {
    }

    public static String encode(String key, String value) {
        byte[] data = value.getBytes(UTF_8);
        byte[] mask = key.getBytes(UTF_8);
        for (int i = 0; i < data.length; i++) {
            // Byte i uses key byte i % key length, so with a two-byte key bytes 0, 1, 2 use key
            // bytes 0, 1, 0. The key must be non-empty whenever the value is.
            data[i] ^= mask[i % mask.length];
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
