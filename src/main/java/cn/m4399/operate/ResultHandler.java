/*
 * Receives a result message together with its data and parameters.
 */
package cn.m4399.operate;

public interface ResultHandler {
    void onResult(ResultMessage message, ResultData result, ResultParams params);
}
