/*
 * Stand-in for the Play Billing client (com.android.billingclient:billing is not served here).
 * Only the members that the app calls; it always answers that billing is unavailable (unpaid).
 */
package com.android.billingclient.api;

public class BillingFlowParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Ignores the SKU, which the real builder keeps.
         */
        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
