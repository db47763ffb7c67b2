/*
 * Initializes the Baidu ad library for one platform entry. It reports failure at once if the
 * library class is absent or the data is null. Otherwise it passes the app name, the platform app
 * id and the debug flag into the library's builder, and reports the result from the listener it
 * registers there.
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

import com.baidu.mobads.sdk.api.d;

public class BaiduInitializer implements PlatformInitializer {

    private InitCallback callback;

    /**
     * Set on the first success and never cleared, so a later success on the same instance is not
     * reported again.
     */
    private boolean initialized = false;

    @Override
    public void initialize(Context context, PlatformData platformData) {

        // When the SDK class is missing or platformData is null, failure is reported before returning.
        if (ClassUtils.isClassMissing("com.baidu.mobads.sdk.api.BDAdConfig")) {
            Log.i("BaiduInitialize", String.format("can not find the class: %s", "com.baidu.mobads.sdk.api.BDAdConfig"));
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        if (platformData == null) {
            Logger.debug("BaiduInitialize", "platformData = null");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        d.b_2 builder = new d.b_2();

        // 应用名称
        builder.a(AppUtils.getAppName(context));
        // 媒体id
        builder.b(platformData.appId);

        com.baidu.mobads.sdk.api.f.a_2 privacySettings = new com.baidu.mobads.sdk.api.f.a_2();
        privacySettings.b(0);
        privacySettings.a(0);
        builder.a(privacySettings.a());

        // 设置 sdk配置是否是debug运行模式
        builder.a(SdkEnvironment.isDebug());

        builder.c("");
        builder.a(new d.a_2() {
            @Override
            public void success() {
                if (!initialized) {
                    initialized = true;

                    if (callback != null) {
                        callback.onSuccess();
                    }

                    Logger.info("BaiduInitialize", "SDK初始化成功");
                }
            }

            @Override
            public void a() {
                if (callback != null) {
                    callback.onFailure();
                }

                Logger.info("BaiduInitialize","SDK初始化失败");
            }
        });

        // The method reports nothing after this call; success or failure arrives only through the
        // listener above.
        builder.a(context).a();
    }

    @Override
    public void setCallback(InitCallback callback) {
        this.callback = callback;
    }
}
