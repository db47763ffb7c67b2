package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file whose writes are buffered until commit.
 */
public class NamedPrefs {
    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;

    private NamedPrefs(SharedPreferences prefs) {
        this.prefs = prefs;
        this.editor = prefs.edit();
    }

    public static NamedPrefs open(String fileName) {
        return new NamedPrefs(AppContext.getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE));
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public NamedPrefs put(String key, Object value) {
        // Every value is stored as its toString text.
        editor.putString(key, value == null ? null : value.toString());
        return this;
    }

    public boolean commit() {
        return editor.commit();
    }
}
