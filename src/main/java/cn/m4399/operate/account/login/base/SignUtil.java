/*
 * Builds the signature for carrier login requests by joining the values, each with a trailing '|',
 * and hashing the result with MD5 into lower-case hex.
 */
package cn.m4399.operate.account.login.base;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signature of a carrier login request: MD5 (lower-case hex) of the values in order, each followed
 * by '|', a null value counting as empty. The server checks it the same way.
 */
public final class SignUtil {
    private SignUtil() {
    }

    public static String sign(String... values) {
        StringBuilder plain = new StringBuilder();
        for (String value : values) {
            // Null and empty count the same, so sign(null, "a") and sign("", "a") both hash "|a|".
            // Every value gets the separator, the last one included.
            plain.append(value == null ? "" : value).append('|');
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(plain.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps the leading zero of each byte, so the 16-byte digest always gives 32
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
