package cn.m4399.operate;

/**
 * What the game configures before SDK init: its options, the screen mode, and the listener told of
 * user changes.
 */
public class SdkConfig2 {
    private static final SdkConfig2 INSTANCE = new SdkConfig2();

    private volatile GameInfo gameInfo;
    private volatile LoginListener loginListener;
    private volatile boolean immersive;

    public interface LoginListener {
        void onUserChanged(boolean switched, SessionState user);
    }

    public static SdkConfig2 getInstance() {
        return INSTANCE;
    }

    /**
     * Null until the game sets it.
     */
    public GameInfo getGameInfo() {
        return gameInfo;
    }

    public SdkConfig2 setGameInfo(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
        return this;
    }

    public LoginListener getLoginListener() {
        return loginListener;
    }

    public SdkConfig2 setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
        return this;
    }

    public boolean isImmersive() {
        return immersive;
    }

    public SdkConfig2 setImmersive(boolean immersive) {
        this.immersive = immersive;
        return this;
    }
}
