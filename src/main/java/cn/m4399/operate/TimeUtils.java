/*
 * Formats the current time in the default zone as 17 digits, from year down to milliseconds.
 */
package cn.m4399.operate;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    public static String timestamp() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return format.format(date);
    }
}
