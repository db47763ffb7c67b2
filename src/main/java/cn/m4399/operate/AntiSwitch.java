/*
 * Reads the anti-addiction flag from the game config's func switches, either directly or as a
 * callback on the main looper.
 */
package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;

import cn.m4399.operate.provider.GameConfig;
import cn.m4399.operate.provider.SdkContext;

/**
 * Whether anti-addiction is turned off, as the func-switch reply kept in the game config says
 * ("anti_addiction": 0).
 */
public class AntiSwitch {
    public static boolean isDisabled() {
        GameConfig config = SdkContext.getInstance().getGameConfig();
        // A missing key defaults to 1 and a null config gives false, so both count as enabled.
        return config != null && config.funcSwitch.optInt("anti_addiction", 1) == 0;
    }

    public static void queryDisabled(final Callback<Boolean> callback) {
        // Read now on the calling thread; the posted callback reports this value, always as
        // SUCCESS, even if the config changes first.
        final boolean disabled = isDisabled();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(new LoginResult<>(LoginResult.SUCCESS, disabled));
            }
        });
    }
}
