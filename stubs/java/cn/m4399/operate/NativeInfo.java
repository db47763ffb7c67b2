/*
 * Stand-in for the SDK's JNI library behind NativeInfo (app key, app secret, version code and
 * secret value of the game). It answers what the game or a test configured with set*, else null.
 */
package cn.m4399.operate;

public class NativeInfo {
    private static volatile String appKey;
    private static volatile String appSecret;
    private static volatile Integer versionCode;
    private static volatile String secretValue;

    public static void set(String appKey, String appSecret, Integer versionCode, String secretValue) {
        NativeInfo.appKey = appKey;
        NativeInfo.appSecret = appSecret;
        NativeInfo.versionCode = versionCode;
        NativeInfo.secretValue = secretValue;
    }

    static String appKey() {
        return appKey;
    }

    static String appSecret() {
        return appSecret;
    }

    static Integer versionCode() {
        return versionCode;
    }

    static String secretValue() {
        return secretValue;
    }
}
