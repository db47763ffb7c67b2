/*
 * Reads and writes whole files as UTF-8 text; exists() treats a null path as missing.
 */
package cn.m4399.operate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * The file's exact content, or null when it can't be read.
     */
    public static String readText(String path) {
        return readText(new File(path));
    }

    public static String readText(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // With a nonempty buffer, read returns 0 never and -1 at end of stream, so the loop
            // runs until the file is exhausted.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // Decoding once after all bytes are collected keeps a multi-byte character that is
            // split across two reads whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * FileOutputStream truncates any existing file. An IOException goes to the caller, unlike
     * readText, which returns null.
     */
    public static void writeText(File file, String text) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }
}
