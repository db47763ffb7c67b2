package cn.m4399.operate;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Window;
import android.view.WindowManager;

/**
 * Network state of the device (read through the ConnectivityManager kept by init) and fitting a
 * dialog's window to the screen.
 */
public class NetUtils {
    private static volatile ConnectivityManager manager;

    /**
     * An instance method that fills a static field, so one call on any instance serves every later
     * getType; with no context the field stays null.
     */
    public void init() {
        Context context = AppContext.getContext();
        if (context != null) {
            manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

    /**
     * The type of the active network (ConnectivityManager.TYPE_*), or -1 when there is none.
     */
    @SuppressWarnings("deprecation")
    public static int getType() {
        ConnectivityManager cm = manager;
        if (cm == null) {
            Context context = AppContext.getContext();
            if (context == null) {
                return -1;
            }
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected also counts as none.
        return info == null || !info.isConnected() ? -1 : info.getType();
    }

    public static void adaptWindow(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }
}
