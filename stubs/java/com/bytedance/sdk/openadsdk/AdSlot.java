/* Stand-in for the Pangle ad SDK's ad request (com.bytedance.sdk.openadsdk.AdSlot). */
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    final String codeId;

    private AdSlot(String codeId) {
        this.codeId = codeId;
    }

    public static class Builder {
        private String codeId;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        /**
         * Ignored here, as are the later settings; Pangle's AdSlot keeps them.
         */
        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setUserID(String userId) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(codeId);
        }
    }
}
