/*
 * A game implements it to follow one clip; onFinish reports the outcome with a message.
 */
package cn.m4399.operate;

/**
 * What a game gets from a clip, on the main thread: the start, the progress (0..1) and the end.
 */
public interface ClipCallback {
    void onStart();

    void onProgress(float progress);

    void onFinish(boolean success, String message);
}
