/*
 * Keeps a static Config holding the login and switch install prompts and shows one prompt as a
 * confirm dialog. Both entries start with empty texts. start() then reads them from the game
 * config and replaces the whole Config. Callers read getConfig() and pass one of its entries to
 * show(). Confirming dismisses the dialog and opens the entry's url with an ACTION_VIEW intent;
 * cancelling only dismisses it.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cn.m4399.operate.common.dialog.BaseDialog;
import cn.m4399.operate.common.dialog.MessageDialog;
import cn.m4399.operate.provider.GameConfig;
import cn.m4399.operate.provider.SdkContext;

import org.json.JSONObject;

/**
 * The prompt to install the game centre, shown when login needs it and it is missing. Its texts
 * and download link come from the game config (game_box.login_entry and switch_entry).
 */
public class Collector {
    /**
     * start() builds a new Config and then swaps it in, rather than editing this one in place.
     */
    private static Config config = new Config();

    public static class Entry {
        public final String message;
        public final String url;

        Entry(JSONObject json) {
            // optString gives an empty string for a missing key, so either field is empty rather
            // than null when the config lacks it.
            message = json.optString("message");
            url = json.optString("url");
        }
    }

    public static class Config {
        public Entry loginEntry = new Entry(new JSONObject());
        public Entry switchEntry = new Entry(new JSONObject());
    }

    public static Config getConfig() {
        return config;
    }

    public void start() {
        GameConfig gameConfig = SdkContext.getInstance().getGameConfig();
        Config loaded = new Config();
        loaded.loginEntry = new Entry(gameConfig.gameBox.loginEntry);
        loaded.switchEntry = new Entry(gameConfig.gameBox.switchEntry);
        config = loaded;
    }

    public void show(final Activity activity, final Entry entry, boolean cancelable, int sourceStrId) {
        BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder();
        // sourceStrId is a string resource id and becomes the dialog title.
        builder.setTitle(sourceStrId);
        builder.setPositiveButton(ResUtil.getString("m4399_ope_confirm"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(entry.url)));
            }
        });
        builder.setNegativeButton(ResUtil.getString("m4399_action_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        MessageDialog dialog = new MessageDialog(activity, builder, entry.message);
        // cancelable decides whether the back key can close the dialog without pressing either
        // button.
        dialog.setCancelable(cancelable);
        dialog.show();
    }
}
