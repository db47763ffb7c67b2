/*
 * An eagerly created singleton that holds a context set by init.
 */
package app.base.device;

import android.content.Context;

public class DeviceManager {
    private static final DeviceManager INSTANCE = new DeviceManager();

    private volatile Context context;

    private DeviceManager() {
    }

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Only the application context is kept, so an Activity passed in isn't held; a null
        // argument throws.
        this.context = context.getApplicationContext();
    }
}
