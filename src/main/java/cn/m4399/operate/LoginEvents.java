/*
 * A single eager instance reached through getInstance(); dispatch() has no effect, however often
 * it is called.
 */
package cn.m4399.operate;

/**
 * Work that waits for a login; dispatch() runs it once a login has finished. Nothing in the SDK
 * waits for a login this way, so there is nothing to run.
 */
public class LoginEvents {
    private static final LoginEvents INSTANCE = new LoginEvents();

    public static LoginEvents getInstance() {
        return INSTANCE;
    }

    public void dispatch() {
    }
}
