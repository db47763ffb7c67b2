package cn.m4399.operate;

import java.lang.reflect.Field;

/** Puts ServerCheckGuard's process-wide state back as in a fresh process, so tests don't see each other's windows. */
public final class CheckGate {
    private CheckGate() {
    }

    public static void reset() throws Exception {
        for (Field field : ServerCheckGuard.class.getDeclaredFields()) {
            field.setAccessible(true);
            Class<?> type = field.getType();
            field.set(null, type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null);
        }
    }
}
