package cn.m4399.operate.provider;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class AesEncryptor {
    private final SecretKey key =
            new SecretKeySpec("REPLACE_KEY_0000".getBytes(), "AES");
    private final IvParameterSpec iv =
            new IvParameterSpec("REPLACE_IV_00000".getBytes());

    String encrypt(String content) {
        byte[] encrypted = content.getBytes();

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            encrypted = cipher.doFinal(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }
}
