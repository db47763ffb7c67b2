package cn.m4399.operate;

/** Gets the end of a face verification launched for an order, on the main thread. */
public interface LaunchCallback extends Callback<FaceDetectResult> {
}
