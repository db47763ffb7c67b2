/*
 * Receives a finished result together with its Meta in one call.
 */
package cn.m4399.operate;

public interface Listener<T> {
    void onCompleted(LoginResult<T> result, Meta<T> meta);
}
