/*
 * Initializes TTAdSdk for one platform entry. After checking the library class and the data, it
 * initializes TouTiaoHelper. It then initializes the library with a config built from the app id,
 * the app name and the debug flag, starts it, and reports the outcome from the start callback.
 */
package app.sdk.init;

import android.content.Context;
import android.util.Log;

import app.base.util.AppUtils;
import app.base.util.ClassUtils;
import app.base.util.Logger;
import app.sdk.config.SdkEnvironment;
import app.sdk.config.model.PlatformData;
import app.sdk.init.callback.InitCallback;
import app.sdk.toutiao.TouTiaoHelper;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class TouTiaoInitializer implements PlatformInitializer {

    private InitCallback callback;

    private void notifySuccess() {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * Unlike GdtInitializer and KsInitializer, the result here is asynchronous: nothing is
     * reported until TTAdSdk.start calls fail or success.
     */
    private void startSdk(Context context, final String appId) {

        // init receives the config before start is called, and only start's callback reports a
        // result.
        TTAdSdk.init(context, buildConfig(context, appId));

        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void fail(int code, String message) {
                // The library's code and message are only logged; the caller receives a failure
                // without them.
                Logger.debug("TouTiaoInitialize", "code = " + code + " - message = " + message);

                notifyFailure();
            }

            @Override
            public void success() {
                notifySuccess();
            }
        });
    }

    private TTAdConfig buildConfig(Context context, String appId) {
        return new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(true)
                .appName(AppUtils.getAppName(context))
                .titleBarTheme(1)
                .allowShowNotify(true)
                .debug(SdkEnvironment.isDebug())
                .directDownloadNetworkType(4)
                .supportMultiProcess(true)
                .build();
    }

    private void notifyFailure() {
        if (callback != null) {
            callback.onFailure();
        }
    }

    @Override
    public void initialize(Context context, PlatformData platformData) {
        if (ClassUtils.isClassMissing("com.bytedance.sdk.openadsdk.TTAdSdk")) {
            Log.i("TouTiaoInitialize", String.format("can not find the class: %s", "com.bytedance.sdk.openadsdk.TTAdSdk"));

            notifyFailure();
            return;
        }

        if (platformData == null) {
            Logger.debug("TouTiaoInitialize", "platformData = null");

            notifyFailure();
            return;
        }

        // Runs only after both checks pass, so TouTiaoHelper is not initialized for an entry that
        // failed a check.
        TouTiaoHelper.getInstance().init(context);

        Logger.debug("TouTiaoInitialize", platformData.appId);

        startSdk(context, platformData.appId);
    }

    @Override
    public void setCallback(InitCallback callback) {
        this.callback = callback;
    }
}
