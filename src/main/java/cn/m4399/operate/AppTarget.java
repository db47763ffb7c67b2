/*
 * Builds the target from the caller's group and platform plus the game id from the current game
 * info.
 */
package cn.m4399.operate;

/** The app and group a face verification is made for; the app is the game the SDK runs in. */
public class AppTarget {
    public final String platform;
    public final String appId;
    public final String group;

    public AppTarget(String group, String platform) {
        GameInfo game = SdkConfig2.getInstance().getGameInfo();
        this.group = group;
        this.platform = platform;
        // No game info gives an empty appId.
        this.appId = game == null ? "" : game.getGameId();
    }
}
