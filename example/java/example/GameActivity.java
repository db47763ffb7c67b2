/*
 * Starts two independent chains from onCreate: the ad SDK's init leads to loading and showing one
 * reward video, and the operate SDK's init leads to an account login. Neither chain waits for the
 * other. Each records its end in a field, rewardVideoDone or loginResult, and RunExample polls
 * both until they are set. Every step is reported through print, so a run can be followed on
 * standard output.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import app.ads.rewardvideo.RewardVideoLoader;
import app.sdk.SdkInitializer;
import app.sdk.callback.AdCallback;
import app.sdk.config.loader.ConfigLoader;
import app.sdk.listener.InitListener;
import cn.m4399.operate.Callback;
import cn.m4399.operate.GameInfo;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.SdkConfig2;
import cn.m4399.operate.account.AccountLogin;
import cn.m4399.operate.provider.SdkContext;
import cn.m4399.operate.provider.UserModel;

/** A small game activity: it initialises the ad SDK and shows a reward video, then the operate SDK and a login. */
public class GameActivity extends Activity {
    static final String AD_APP_ID = "1200";
    /**
     * The reward position id is the app id with "03" appended, so "1200" + "03" gives "120003"; it
     * must match a posId in the loaded ad configuration.
     */
    static final String REWARD_POS_ID = AD_APP_ID + "03";

    /** Set once the login has answered, and once the reward video has closed or failed. */
    LoginResult<UserModel> loginResult;
    /**
     * Stays false until the video closes or errors; onVideoCached checks it so that a video cached
     * after the first close isn't shown.
     */
    boolean rewardVideoDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkInitializer.init(this, AD_APP_ID, new InitListener() {
            @Override
            public void onInitSuccess() {
                print("ad SDK init: success");
                // The video is requested only after the ad SDK reports success, because the loader
                // looks REWARD_POS_ID up in ConfigLoader, which returns null until the
                // configuration has loaded.
                showRewardVideo();
            }

            @Override
            public void onInitFailed() {
                // After a failed init no video is requested, so rewardVideoDone never becomes
                // true.
                print("ad SDK init: failed");
            }
        });

        SdkConfig2.getInstance().setGameInfo(new GameInfo("example-game", "example-key"));
        SdkContext.getInstance().initSdk(this, new Callback<Void>() {
            @Override
            public void onResult(LoginResult<Void> result) {
                print("operate SDK init: " + result.getCode() + " " + result.getMessage());
                // Login starts only after a successful init; a failed init is printed and nothing
                // more happens, so loginResult stays null.
                if (result.isSuccess()) {
                    login();
                }
            }
        });
    }

    private void showRewardVideo() {
        final RewardVideoLoader loader = new RewardVideoLoader(ConfigLoader.getPositionConfig(REWARD_POS_ID));
        loader.load(this, new AdCallback() {
            @Override
            public void onAdError(String message) {
                print("reward video error: " + message);
                // An error also counts as done, so whoever waits on rewardVideoDone isn't left
                // waiting for a close that won't come.
                rewardVideoDone = true;
            }

            @Override
            public void onVideoCached() {
                print("reward video cached");
                // The loader caches the next video after each close: the example shows one.
                if (!rewardVideoDone) {
                    loader.show(GameActivity.this);
                }
            }

            @Override
            public void onAdClick() {
                print("reward video clicked");
            }

            @Override
            public void onAdShow() {
                print("reward video shown");
            }

            @Override
            public void onAdClose() {
                print("reward video closed");
                rewardVideoDone = true;
            }

            @Override
            public void onVideoAdComplete() {
                print("reward video complete: reward the player");
            }
        });
    }

    private void login() {
        AccountLogin.login(this, 21, new Callback<UserModel>() {
            @Override
            public void onResult(LoginResult<UserModel> result) {
                // Every result is kept, failed ones too; for the waiting side only its arrival
                // matters.
                loginResult = result;
                UserModel user = result.getData();
                // When getData returns null, only the code and message are printed.
                print("login: " + result.getCode() + " " + result.getMessage() + (user == null ? "" : ", uid " + user.uid + ", name " + user.name));
            }
        });
    }

    static void print(String line) {
        // Every line gets the "[game]" prefix on standard output, whether it comes from this
        // activity or from RunExample.
        System.out.println("[game] " + line);
    }
}
