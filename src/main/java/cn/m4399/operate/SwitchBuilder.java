/*
 * Holds one enabled flag set through a fluent setter; withContext ignores its argument and only
 * returns the builder.
 */
package cn.m4399.operate;

import android.content.Context;

public final class SwitchBuilder {
    private boolean enabled;

    public SwitchBuilder withContext(Context context) {
        return this;
    }

    public SwitchBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
