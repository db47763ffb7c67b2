/* Stand-in for the GDT ad SDK's entry point (com.qq.e.comm.managers.GDTAdSdk): init always succeeds. */
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    private static volatile String appId;

    public static void init(Context context, String appId) {
        GDTAdSdk.appId = appId;
    }
}
