/*
 * Maps the four platform codes to display names for messages; a null code matches none of them and
 * comes back as null.
 */
package app.sdk.config.platform;

public class PlatformNames {

    /**
     * Display name of a platform code; an unknown code is returned as given.
     */
    public static String getName(String platformCode) {
        if ("1".equals(platformCode)) {
            return "广点通";
        } else if ("5".equals(platformCode)) {
            return "穿山甲";
        } else if ("6".equals(platformCode)) {
            return "快手";
        } else if ("7".equals(platformCode)) {
            return "百度";
        }
        return platformCode;
    }
}
