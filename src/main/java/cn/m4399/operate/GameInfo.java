/*
 * Holds the game id and key, fixed at construction, and three flags that start false. The flags
 * are set through chained setters that return this. Logger reads isDebug on each verbose or debug
 * call, so changing the flag takes effect at once.
 */
package cn.m4399.operate;

/**
 * The game's options, given by the game through {@link SdkConfig2#setGameInfo(GameInfo)}.
 */
public class GameInfo {
    private final String gameId;
    private final String gameKey;
    private boolean debug;
    private boolean bypassMode;
    private boolean postLoginSkipped;

    /**
     * Id and key are kept exactly as given, with no check.
     */
    public GameInfo(String gameId, String gameKey) {
        this.gameId = gameId;
        this.gameKey = gameKey;
    }

    public GameInfo setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public GameInfo setBypassMode(boolean bypassMode) {
        this.bypassMode = bypassMode;
        return this;
    }

    public GameInfo setPostLoginSkipped(boolean postLoginSkipped) {
        this.postLoginSkipped = postLoginSkipped;
        return this;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameKey() {
        return gameKey;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isBypassMode() {
        return bypassMode;
    }

    public boolean isPostLoginSkipped() {
        return postLoginSkipped;
    }
}
