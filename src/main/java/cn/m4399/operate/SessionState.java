/*
 * Immutable user record: uid, name and access token are fixed at construction, and the no-argument
 * constructor fills all three with empty strings.
 */
package cn.m4399.operate;

/**
 * The user as the game sees it; a new SessionState is the logged-out state.
 */
public class SessionState {
    public final String uid;
    public final String name;
    public final String accessToken;

    public SessionState() {
        this("", "", "");
    }

    public SessionState(String uid, String name, String accessToken) {
        this.uid = uid;
        this.name = name;
        this.accessToken = accessToken;
    }
}
