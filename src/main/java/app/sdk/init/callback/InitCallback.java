/*
 * Implementers get either onSuccess or onFailure; neither method carries a reason or code.
 */
package app.sdk.init.callback;

/**
 * Outcome of starting one platform's SDK.
 */
public interface InitCallback {
    void onSuccess();

    void onFailure();
}
