/*
 * Base callback whose onStart and onResult throw NullPointerException unless overridden;
 * setTimestamps does nothing.
 */
package cn.m4399.operate;

public class Callback2<Data> {
    public void onStart() {
        throw new NullPointerException();
    }

    public void setTimestamps(long... args) {

    }

    public void onResult(int code, String message, Data data) {
        throw new NullPointerException();
    }
}
