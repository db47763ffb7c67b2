/*
 * Reads the app's display label through the package manager.
 */
package app.base.util;

import android.content.Context;

public class AppUtils {

    /**
     * The application label, or the package name when the label is empty.
     */
    public static String getAppName(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        // A null or empty label falls back to the package name, so an unlabelled app still gets a
        // name.
        return label == null || label.length() == 0 ? context.getPackageName() : label.toString();
    }
}
