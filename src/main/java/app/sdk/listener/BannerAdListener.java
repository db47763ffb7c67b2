/*
 * Adds no events to AdListener; it only names the banner listener type.
 */
package app.sdk.listener;

public interface BannerAdListener extends AdListener {
}
