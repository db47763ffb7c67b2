/*
 * exit logs the user out by clearing the user held in SdkContext.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.provider.SdkContext;

/**
 * Leaving the account flow: the user is logged out.
 */
public class AccountFlow {
    public static void exit() {
        SdkContext.getInstance().clearUser();
    }
}
