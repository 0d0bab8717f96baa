/*
 * Stand-in for the Play Billing client (com.android.billingclient:billing is not served here).
 * Only the members that the app calls; it always answers that billing is unavailable (unpaid).
 */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Ignored, like setType. The real builder keeps both.
         */
        public Builder setSkusList(List<String> skus) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams();
        }
    }
}
