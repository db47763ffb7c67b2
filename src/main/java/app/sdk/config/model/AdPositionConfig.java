/*
 * Holds a position's id and its platform list in final fields; the list is stored as passed, not
 * copied.
 */
package app.sdk.config.model;

import app.sdk.config.AdConfig;

import java.util.List;

/**
 * One ad position (posId) and its platforms, in the order to try them.
 */
public class AdPositionConfig {
    public final String posId;
    public final List<AdConfig> platforms;

    public AdPositionConfig(String posId, List<AdConfig> platforms) {
        this.posId = posId;
        this.platforms = platforms;
    }
}
