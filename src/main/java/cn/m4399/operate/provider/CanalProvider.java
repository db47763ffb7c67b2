/*
 * Reads the channel identifier from the application's manifest meta-data into a field, which
 * getCanalId then returns. load must run before that field is read; otherwise the value stays
 * empty.
 */
package cn.m4399.operate.provider;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.m4399.operate.AppContext;

/**
 * The distribution channel ("canal") of the game, read once from the meta-data CANAL_IDENTIFIER
 * of its manifest; "" when it has none.
 */
class CanalProvider {
    private String canalId = "";

    void load() {
        Context context = AppContext.getContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle and a missing key both give empty. A numeric meta-data
            // value is turned into its string form by toString.
            Object value = info.metaData == null ? null : info.metaData.get("CANAL_IDENTIFIER");
            canalId = value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup resets the id to empty instead of keeping an earlier value.
            canalId = "";
        }
    }

    String getCanalId() {
        return canalId;
    }
}
