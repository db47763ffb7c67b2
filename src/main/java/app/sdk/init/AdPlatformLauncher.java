/*
 * Initializes an ad platform on demand and remembers the outcome. The first launch gets the
 * platform's initializer from its config data and wraps the caller's callback so success or
 * failure is recorded in loadState. Later launches for a platform that already succeeded answer at
 * once.
 */
package app.sdk.init;

import app.base.util.Logger;
import app.sdk.config.SdkEnvironment;
import app.sdk.config.loader.ConfigLoader;
import app.sdk.config.model.PlatformData;
import app.sdk.init.callback.InitCallback;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdPlatformLauncher {

    private static final List<String> configAdPlatforms = Arrays.asList(
            "1",  // 广点通
            "5",  // 穿山甲
            "6",  // 快手
            "7"   // 百度
    );

    /**
     * Holds 1 for a platform after a success and 0 after a failure; a missing entry means no
     * result yet.
     */
    private static final Map<String, Integer> loadState = new ConcurrentHashMap<>();


    public static void launch(String platform, InitCallback callback) {

        Logger.debug("adPlatform = " + platform);

        Integer state = loadState.get(platform);
        // The shortcut also needs a non-null callback; with a null callback the platform is
        // initialized again.
        if (state != null && state > 0 && callback != null) {
            callback.onSuccess();
            return;
        }

        PlatformData data = ConfigLoader.getPlatformData(platform);

        PlatformInitializer initializer = InitializerFactory.getInstance().createInitializer(data);

        if (initializer != null) {

            // The factory can hand back the same cached initializer, so this replaces the callback
            // of any earlier launch still waiting for its result.
            initializer.setCallback(new InitCallback() {
                @Override
                public void onSuccess() {
                    loadState.put(platform, 1);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailure() {
                    Integer state = loadState.get(platform);
                    // A failure that arrives after a success is dropped, so a platform once set to
                    // 1 never falls back to 0.
                    if (state != null && state > 0) {
                        return;
                    }

                    loadState.put(platform, 0);
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            });

            initializer.initialize(SdkEnvironment.getContext(), data);
        } else if (callback != null) {
            callback.onFailure();
        }
    }
}
