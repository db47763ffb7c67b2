/*
 * One method takes the numeric result code and a message.
 */
package cn.m4399.operate;

/**
 * Result of a carrier SDK step (init, number prefetch): code 0 is success.
 */
public interface AuthCallback {
    void onResult(long code, String msg);
}
