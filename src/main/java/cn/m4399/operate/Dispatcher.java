/*
 * Writes a new random UUID token into one shared state and posts the success callback to the main
 * looper, so the callback runs later and on the main thread.
 */
package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Dispatches the recharge service: each dispatch opens a new dispatch token, and the callback gets
 * the state on the main thread.
 */
class Dispatcher {
    final DispatchState state = new DispatchState();

    void dispatch(final Callback<DispatchState> callback) {
        // Because all dispatches share one state, a callback from an earlier dispatch that runs
        // after this line sees the newer token.
        state.token = UUID.randomUUID().toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(new LoginResult<>(LoginResult.SUCCESS, state));
            }
        });
    }
}
