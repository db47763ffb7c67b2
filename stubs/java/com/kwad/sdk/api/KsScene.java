/* Stand-in for the Kuaishou ad SDK's ad request (com.kwad.sdk.api.KsScene). */
package com.kwad.sdk.api;

public class KsScene {
    final long posId;

    private KsScene(long posId) {
        this.posId = posId;
    }

    public static class Builder {
        private final long posId;

        public Builder(long posId) {
            this.posId = posId;
        }

        public KsScene build() {
            return new KsScene(posId);
        }
    }
}
