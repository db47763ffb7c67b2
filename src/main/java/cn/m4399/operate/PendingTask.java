package cn.m4399.operate;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A task run for an activity that ends once, through its callback, on the main thread. Starting it
 * again while it runs keeps the run going; the callback set last gets the result.
 */
abstract class PendingTask {
    final Activity activity;
    private Callback<Void> callback;
    private boolean running;

    PendingTask(Activity activity, Callback<Void> callback) {
        this.activity = activity;
        this.callback = callback;
    }

    void setCallback(Callback<Void> callback) {
        this.callback = callback;
    }

    void start() {
        // The running guard drops repeat starts until finish's posted runnable clears it.
        if (!running) {
            running = true;
            run();
        }
    }

    abstract void run();

    void finish(final LoginResult<Void> result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Cleared on the main thread just before the callback, and the callback field is
                // read here, so a setCallback made before this point gets the result.
                running = false;
                callback.onResult(result);
            }
        });
    }
}
