/*
 * Contract for per-platform initializers; setCallback must come before initialize, because results
 * can be reported during it.
 */
package app.sdk.init;

import android.content.Context;

import app.sdk.config.model.PlatformData;
import app.sdk.init.callback.InitCallback;

public interface PlatformInitializer {
    void initialize(Context context, PlatformData platformData);
    void setCallback(InitCallback callback);
}
