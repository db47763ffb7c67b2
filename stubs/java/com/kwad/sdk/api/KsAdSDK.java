/* Stand-in for the Kuaishou ad SDK's entry point (com.kwad.sdk.api.KsAdSDK): init succeeds with an app id. */
package com.kwad.sdk.api;

import android.content.Context;

public class KsAdSDK {
    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager();

    public static boolean init(Context context, SdkConfig config) {
        return config.appId != null && !config.appId.isEmpty();
    }

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }
}
