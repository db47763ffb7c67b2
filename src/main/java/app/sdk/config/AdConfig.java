/*
 * A plain mutable holder for one platform entry of a position, filled by ConfigLoader.parse.
 */
package app.sdk.config;

/**
 * One platform of an ad position: the platform code ("1", "5", "6" or "7"), its unit id, and the
 * least number of milliseconds between two requests (0 or less for no limit).
 */
public class AdConfig {
    public String platformCode;
    public String unitId;
    public long frequency;

    public AdConfig(String platformCode, String unitId, long frequency) {
        this.platformCode = platformCode;
        this.unitId = unitId;
        this.frequency = frequency;
    }

    /**
     * The package prefix of the platform's SDK; channel instances are cached under it.
     */
    public String getPackagePrefix() {
        if ("1".equals(platformCode)) {
            return "com.qq.e";
        } else if ("5".equals(platformCode)) {
            return "com.bytedance.sdk.openadsdk";
        } else if ("6".equals(platformCode)) {
            return "com.kwad.sdk";
        } else if ("7".equals(platformCode)) {
            return "com.baidu.mobads.sdk";
        }
        // An unknown code is returned as it is and a null code becomes "null", so every config
        // yields some key.
        return String.valueOf(platformCode);
    }

    @Override
    public String toString() {
        // Code and unit id joined by a slash, so code "6" with unit "42" gives "6/42".
        return platformCode + "/" + unitId;
    }
}
