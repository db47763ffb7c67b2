package cn.m4399.operate;

import java.util.ArrayList;
import java.util.List;

/**
 * Work that waits for a login; dispatch() runs it once a login has finished.
 */
public class LoginEvents {
    private static final LoginEvents INSTANCE = new LoginEvents();
    private final List<Runnable> pending = new ArrayList<>();

    public static LoginEvents getInstance() {
        return INSTANCE;
    }

    public synchronized void post(Runnable task) {
        pending.add(task);
    }

    public void dispatch() {
        List<Runnable> tasks;
        synchronized (this) {
            tasks = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }
}
