/*
 * Turns text into its MD5 digest written as lowercase hex.
 */
package cn.m4399.operate;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digest {
    /**
     * MD5 of the UTF-8 text as 32 lowercase hex digits.
     */
    public static String hash(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff makes a negative byte such as -1 print as ff, not as a
                // sign-extended value, so every byte gives exactly two digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
