// Stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk.AdSlot): the builder calls used here.
package com.bytedance.sdk.openadsdk;

/**
 * One ad request; the stand-in keeps only the ad placement id.
 */
public class AdSlot {

    private final String codeId;

    private AdSlot(Builder builder) {
        this.codeId = builder.codeId;
    }

    public String getCodeId() {
        return codeId;
    }

    public static class Builder {
        private String codeId;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        /**
         * Width and height are dropped in this stub; Pangle's builder keeps them.
         */
        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
