/*
 * Sets up the SDK for an app id. It checks the arguments, then initializes SdkEnvironment and
 * BaseLibrary with the application context. Next it applies the debug flag to the environment and
 * to logging, and initializes DeviceManager. Finally it starts ConfigLoader and sets DebugMode.
 */
package app.sdk;

import android.content.Context;

import app.base.core.BaseLibrary;
import app.base.device.DeviceManager;
import app.base.util.Logger;
import app.base.util.Preconditions;
import app.sdk.config.SdkEnvironment;
import app.sdk.config.loader.ConfigLoader;
import app.sdk.debug.DebugMode;
import app.sdk.listener.InitListener;

public class SdkInitializer {

    /**
     * Same as the four-argument init with debug turned off.
     */
    public static void init(Context context, String appId, InitListener listener) {
        init(context, appId, false, listener);
    }

    public static void init(Context context, String appId, boolean debug, InitListener listener) {
        Preconditions.checkNotNull(context,"The context cannot be null");
        Preconditions.checkArgument(appId != null && appId.length() > 0, "The AppId cannot be empty");

        SdkEnvironment.init(context.getApplicationContext());
        BaseLibrary.init(context.getApplicationContext());

        SdkEnvironment.setDebug(debug);

        applyDebug(debug);

        DeviceManager.getInstance().init(context);

        // The listener is passed only to ConfigLoader, so the caller learns the init result
        // through it and not through a return value.
        ConfigLoader.load(appId, listener);

        setDebugMode(debug);
    }

    private static void applyDebug(boolean debug) {
        Logger.setDebug(debug);
        Logger.init();
    }

    public static void setDebugMode(boolean enable) {
        DebugMode.setEnabled(enable);
    }

}
