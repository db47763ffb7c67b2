package cn.m4399.operate;

/**
 * The game's own callback, held by SdkContext.
 */
public interface GameCallback {
}
