/*
 * get is synchronized and runs compute under the lock, so concurrent callers wait for a single
 * computation.
 */
package cn.m4399.operate;

import android.os.SystemClock;

/**
 * A value computed on demand and kept for timeoutMillis; get computes it again once it is older.
 */
public abstract class CachedValue<T> {
    private final long timeoutMillis;
    private T value;
    private long computedAt;
    /**
     * A separate flag so a cached null still counts as computed.
     */
    private boolean computed;

    protected CachedValue(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    protected abstract T compute();

    public synchronized T get() {
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime ignores wall-clock changes. e.g. with timeout 1000 and a value computed
        // at 5000, a get at 5999 reuses it and one at 6000 recomputes. If compute throws, nothing
        // is stored and the next get retries.
        if (!computed || now - computedAt >= timeoutMillis) {
            value = compute();
            computedAt = now;
            computed = true;
        }
        return value;
    }
}
