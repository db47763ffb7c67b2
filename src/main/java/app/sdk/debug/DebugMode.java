/*
 * Holds a process-wide debug flag, volatile so every thread sees each write.
 */
package app.sdk.debug;

public class DebugMode {
    private static volatile boolean enabled;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }
}
