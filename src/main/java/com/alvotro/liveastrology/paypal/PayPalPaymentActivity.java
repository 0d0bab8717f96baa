package com.alvotro.liveastrology.paypal;

import android.content.Context;

import com.paypal.android.sdk.payments.PayPalConfiguration;

/**
 * Holds the PayPal configuration that the checkout screens hand to PayPalService and
 * PaymentActivity.
 */
public class PayPalPaymentActivity {

    public static final String PAYPAL_CLIENT_ID = "YOUR_PAYPAL_CLIENT_ID";

    /**
     * The sandbox environment sends every payment to PayPal's test system, not to live accounts.
     */
    public static PayPalConfiguration config = new PayPalConfiguration()
            .environment(PayPalConfiguration.ENVIRONMENT_SANDBOX)
            .clientId(PAYPAL_CLIENT_ID);

    public Context context;

    public PayPalPaymentActivity(Context context) {
        this.context = context;
    }
}
