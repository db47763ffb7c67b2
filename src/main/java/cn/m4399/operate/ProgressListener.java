/*
 * Callbacks for a long task: start, progress, then success or error.
 */
package cn.m4399.operate;

interface ProgressListener<T> {
    void onStart();

    void onProgress(float progress);

    void onSuccess(T result);

    void onError(Throwable error);
}
