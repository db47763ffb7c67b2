package cn.m4399.operate;

/**
 * The session published to the game and the SDK: logged in or not, and the public user.
 */
public class SessionStore {
    private static boolean loggedIn;
    private static SessionState state = new SessionState();

    public static synchronized void notifyState(boolean loggedIn, SessionState state) {
        SessionStore.loggedIn = loggedIn;
        SessionStore.state = state;
    }

    public static synchronized boolean isLoggedIn() {
        return loggedIn;
    }

    public static synchronized SessionState getState() {
        return state;
    }
}
