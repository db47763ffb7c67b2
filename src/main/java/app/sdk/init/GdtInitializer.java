/*
 * Initializes GDTAdSdk with the platform app id and reports the result through the stored
 * callback. It first checks that the library class is present and the data is non-null. If either
 * check fails, it reports failure and returns.
 */
package app.sdk.init;

import android.content.Context;
import android.util.Log;

import app.base.util.ClassUtils;
import app.base.util.Logger;
import app.sdk.config.model.PlatformData;
import app.sdk.init.callback.InitCallback;

import com.qq.e.comm.managers.GDTAdSdk;

public class GdtInitializer implements PlatformInitializer {

    private static final String TAG = "GdtInitialize";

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
    public void initialize(Context context, PlatformData adPlatformData) {
        if (ClassUtils.isClassMissing("com.qq.e.comm.managers.GDTAdSdk")) {
            Log.i(TAG, String.format("can not find the class: %s", "com.qq.e.comm.managers.GDTAdSdk"));

            notifyFailure();
            return;
        }

        if (adPlatformData == null) {
            Logger.debug(TAG, "platformData = null");

            notifyFailure();
            return;
        }

        Logger.debug(TAG, adPlatformData.appId);

        GDTAdSdk.init(context.getApplicationContext(), adPlatformData.appId);

        // Success is reported as soon as GDTAdSdk.init returns, without waiting for any library
        // callback, so it only means the init call did not throw.
        notifySuccess();
    }

    @Override
    public void setCallback(InitCallback callback) {
        this.callback = callback;
    }

}
