/*
 * Callback receiving a LoginResult that carries a value of type T.
 */
package cn.m4399.operate;

public interface ResultCallback<T> {
    void onResult(LoginResult<T> result);
}
