/*
 * Builds the error strings used for ad loading. An error code of -1 means no code was given and
 * selects the shorter load-failure text.
 */
package app.sdk.message;

import app.sdk.config.platform.PlatformNames;

public class ErrorMessages {

    public static String frequencyLimitMessage(long millis) {
        return String.format("Ad requests are too frequent. Please wait %d millisecond before requesting", millis);
    }

    public static String classNotFoundMessage(String className) {
        return "Can not find target platform sdk. The class name is " + className;
    }

    public static String loadFailedMessage(String platformName,  int errorCode, String message) {
        // For example, ("X", 3, "m") gives "X ad load failed, error code = 3, message = m", while
        // ("X", "m") gives "X ad load failed, message = m".
        return new StringBuilder(platformName)
                .append(errorCode != -1 ? String.format(" ad load failed, error code = %d, message = %s", errorCode, message) : String.format(" ad load failed, message = %s", message))
                .toString();
    }

    public static String loadFailedMessage(String platformName,  String message) {
        return loadFailedMessage(platformName, -1, message);
    }

    public static String platformNotFoundMessage(String platform) {
        // The platform code is shown by the name that PlatformNames returns for it.
        return "Can not find target platform sdk. The target platform is " + PlatformNames.getName(platform);
    }
}
