package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Starts the SDK's host activity with a fragment (or, without one, a web page of the url) and the
 * extras the fragment reads as its arguments.
 */
public class OperateRouter {
    public static final String KEY_FRAGMENT = "operate.fragment";
    public static final String KEY_TITLE = "operate.title";
    public static final String KEY_URL = "operate.url";
    public static final String KEY_THEME = "operate.theme";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Bundle extras = new Bundle();

        public Builder setFragment(Class<? extends Fragment> fragment) {
            // Each setter writes under a fixed key, so a later call replaces the earlier value;
            // putExtra with one of the KEY_ names does the same.
            extras.putString(KEY_FRAGMENT, fragment.getName());
            return this;
        }

        public Builder setTitle(String title) {
            extras.putString(KEY_TITLE, title);
            return this;
        }

        public Builder setTitle(int titleRes) {
            // A missing resource id gives an empty title rather than failing.
            return setTitle(ResUtil.getString(titleRes));
        }

        public Builder setUrl(String url) {
            extras.putString(KEY_URL, url);
            return this;
        }

        public Builder putExtra(String key, String value) {
            extras.putString(key, value);
            return this;
        }

        public Builder setTheme(int theme) {
            extras.putInt(KEY_THEME, theme);
            return this;
        }

        public boolean start(Activity activity, Class<? extends Activity> target) {
            Intent intent = new Intent(activity, target);
            intent.putExtras(extras);
            // The builder keeps its bundle, so start can be called again with the same extras; the
            // result is whatever ActivityLauncher reports.
            return ActivityLauncher.startActivityWithTransition(activity, intent);
        }
    }
}
