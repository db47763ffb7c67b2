/*
 * Holds one process-wide application context taken from whatever context init receives, so no
 * activity is retained.
 */
package app.sdk.toutiao;

import android.content.Context;

public class TouTiaoHelper {
    private static final TouTiaoHelper INSTANCE = new TouTiaoHelper();

    private volatile Context context;

    private TouTiaoHelper() {
    }

    public static TouTiaoHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
