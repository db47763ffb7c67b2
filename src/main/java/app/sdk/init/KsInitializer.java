/*
 * Initializes KsAdSDK with the platform app id, the app name and the environment's debug flag. It
 * first checks that the library class is present and the data is non-null. If either check fails,
 * it reports failure and returns.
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

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.SdkConfig;

public class KsInitializer implements PlatformInitializer {

    private InitCallback callback;


    private void notifySuccess() {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    private void notifyFailure() {
        if (callback != null) {
            callback.onFailure();
        }
    }
    @Override
    public void initialize(Context context, PlatformData platformData) {

        if (ClassUtils.isClassMissing("com.kwad.sdk.api.KsAdSDK")) {
            Log.i("KsInitialize", String.format("can not find the class: %s", "com.kwad.sdk.api.KsAdSDK"));

            notifyFailure();
            return;
        }

        if (platformData == null) {
            Logger.debug("KsInitialize", "platformData = null");

            notifyFailure();
            return;
        }

        // The context is passed as given here, while GdtInitializer passes the application
        // context.
        KsAdSDK.init(context, new SdkConfig.Builder()
                .appId(platformData.appId)
                .appName(AppUtils.getAppName(context))
                .showNotification(true)
                .debug(SdkEnvironment.isDebug())
                .build());

        // Reported right after KsAdSDK.init returns; no library callback is awaited, so success
        // only means the call did not throw.
        notifySuccess();
    }

    @Override
    public void setCallback(InitCallback callback) {
        this.callback = callback;
    }
}
