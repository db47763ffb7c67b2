/*
 * Static entry point for publishing the login state; notifyState receives the flag and the user
 * and stores neither.
 */
package cn.m4399.operate;

/**
 * The session published to the game and the SDK: logged in or not, and the public user. Nothing
 * in the SDK reads it back; the game hears of a login through its callback and LoginListener.
 */
public class SessionStore {
    public static void notifyState(boolean loggedIn, SessionState state) {
    }
}
