/*
 * A value pair built by ConfigLoader.parse from each entry of the platforms array.
 */
package app.sdk.config.model;

/**
 * The app's registration on one ad platform: the platform code and the app's id there.
 */
public class PlatformData {
    public final String platformType;
    public final String appId;

    public PlatformData(String platformType, String appId) {
        this.platformType = platformType;
        this.appId = appId;
    }
}
