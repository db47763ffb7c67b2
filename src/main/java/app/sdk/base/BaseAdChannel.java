/*
 * A per-instance request throttle; synchronized makes the check and the recording of the time a
 * single step.
 */
package app.sdk.base;

import android.os.SystemClock;

public abstract class BaseAdChannel {
    private long lastRequest;
    private boolean requested;

    /**
     * True when frequency is positive and the last accepted request on this channel was less than
     * frequency milliseconds ago; otherwise the request is accepted and its time kept.
     */
    protected synchronized boolean isFrequencyLimited(long frequency) {
        long now = SystemClock.elapsedRealtime();
        // The requested flag lets the first call pass whatever the clock reads. With frequency
        // 30000 and the last accepted call at 1000, a call at 20000 is limited and 1000 is kept; a
        // call at 31000 passes.
        if (frequency > 0 && requested && now - lastRequest < frequency) {
            return true;
        }
        lastRequest = now;
        requested = true;
        return false;
    }
}
