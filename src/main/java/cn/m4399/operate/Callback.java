package cn.m4399.operate;

/**
 * The SDK's callback: one method, {@code onResult(LoginResult<T>)}, always called on the main thread
 * by the asynchronous producers of the SDK.
 */
public interface Callback<T> extends ResultCallback<T> {
}
