/*
 * Helpers for tests under Robolectric's paused main looper. until waits for work on other threads
 * while running the callbacks they post to the main thread. resetStatics gives a class's non-final
 * static fields their default values again.
 */
package cn.m4399.operate;

import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Waits for background work, idling the paused main looper so posted callbacks run; resets static state. */
public final class TestLoop {
    private TestLoop() {
    }

    /**
     * Polls at most 500 times with 10 ms sleeps, about 5 s in all. It idles the main looper each
     * round so posted callbacks can change the condition. On timeout it returns quietly, leaving
     * the failure to the caller's next assertion.
     */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Static state outlives a test in one sandbox: this gives the class its fresh-process state back. */
    public static void resetStatics(Class<?> type) throws IllegalAccessException {
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Final statics are skipped because they cannot be set, and instance fields are not
            // touched.
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                field.setAccessible(true);
                Class<?> t = field.getType();
                // int, boolean and long fields get 0, false and 0L; reference fields get null.
                field.set(null, t == int.class ? (Object) 0 : t == boolean.class ? (Object) false : t == long.class ? (Object) 0L : null);
            }
        }
    }
}
