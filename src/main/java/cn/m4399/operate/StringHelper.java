/*
 * decode is the identity: it returns the same reference it was given.
 */
package cn.m4399.operate;

/**
 * The SDK hides some values; they are not decoded here, decode hands its input back.
 */
public class StringHelper {
    public static String decode(String value) {
        return value;
    }
}
