/*
 * Holds plain mutable settings for inspection reports; the InspectConfig fields stay false or null
 * until they are assigned.
 */
package cn.m4399.operate.provider;

/** Settings of the SDK's own checks. */
public class SdkConfig {
    /** How a lint of the host app reports: the dialog, its title and the page documenting each issue. */
    public static class InspectConfig {
        public boolean showDialog;
        public String title;
        public String docUrl;
    }
}
