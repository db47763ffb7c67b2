package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.provider.SdkContext;

/**
 * Makes sure the operate SDK has finished its init before work that needs the config goes on.
 */
public class SdkInitializer {
    /** Answers true at once when init is done, otherwise runs it on the SDK's activity first. */
    public static void ensureInitialized(final Callback<Boolean> callback) {
        final SdkContext context = SdkContext.getInstance();
        Activity activity = context.getActivity();
        if (context.isInitialized() || activity == null) {
            // With no activity, init is skipped: if the SDK is not yet initialised, the callback
            // gets a SUCCESS copy whose data is false, so callers must read the data.
            callback.onResult(new LoginResult<>(LoginResult.SUCCESS, context.isInitialized()));
            return;
        }
        context.initSdk(activity, new Callback<Void>() {
            @Override
            public void onResult(LoginResult<Void> result) {
                callback.onResult(new LoginResult<>(result, result.isSuccess()));
            }
        });
    }
}
