/*
 * refresh is a static no-op, so a call after login changes nothing.
 */
package cn.m4399.operate;

/**
 * Values kept for the logged-in user, refreshed after a login. The SDK keeps no such values, so
 * there is nothing to drop.
 */
public class StateCache {
    public static void refresh() {
    }
}
