/*
 * A mutable holder that Dispatcher fills with a fresh token before handing it to its callback.
 */
package cn.m4399.operate;

/** The state of the last recharge dispatch: the token the recharge client is bound with. */
class DispatchState {
    String token;
}
