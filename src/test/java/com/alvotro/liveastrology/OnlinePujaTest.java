/*
 * Opens the puja list, reads its first row and buys it through the adapter's options dialog, then
 * checks which checkout starts. In IST the price is in rupees, the checkout is WebViewCCActivity
 * with 18% GST added, and an order carrying the gotra reaches the server. Elsewhere the price is
 * in dollars and PayPal's PaymentActivity gets the bare amount. Without a saved profile the buy
 * button sends the user to Registration.
 */
package com.alvotro.liveastrology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvotro.liveastrology.CCAvenue.WebViewCCActivity;
import com.alvotro.liveastrology.activity.OnlinePuja;
import com.alvotro.liveastrology.activity.Registration;
import com.alvotro.liveastrology.adapter.PujaAdapter;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The puja list and its checkout with the gotra. */
public class OnlinePujaTest extends AppTestBase {

    /**
     * Set by open and read by buy and the tests, so open must run first in each test.
     */
    private OnlinePuja screen;

    private View open() throws InterruptedException {
        screen = Robolectric.buildActivity(OnlinePuja.class).setup().get();
        // The adapter is set only once the list has loaded; idling then lays out the rows so the
        // holder at position 0 exists.
        idleUntil(() -> screen.recyclerView.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return screen.recyclerView.findViewHolderForAdapterPosition(0).itemView;
    }

    private AlertDialog buy(View row, String gotra) {
        row.findViewById(R.id.buy_now_tv).performClick();
        // Clicking buy now keeps the dialog it shows in the adapter's optionsDialog, which is how
        // the test reaches the gotra field and the submit button.
        AlertDialog dialog = ((PujaAdapter) screen.recyclerView.getAdapter()).optionsDialog;
        ((EditText) dialog.findViewById(R.id.gotra_et)).setText(gotra);
        dialog.findViewById(R.id.submit).performClick();
        return dialog;
    }

    @Test
    public void pujaIsBoughtThroughCcAvenueInIst() throws Exception {
        inIst(true);
        saveProfile();
        View row = open();
        assertEquals("Shani Puja", ((TextView) row.findViewById(R.id.puja_name_tv)).getText().toString());
        assertEquals(" \u20B9 999", ((TextView) row.findViewById(R.id.price_tv)).getText().toString());
        // The order count before buying marks the index where the new order lands, so orders from
        // earlier steps are never read.
        int orders = server.orders.size();
        buy(row, "Kashyap");
        Intent checkout = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(WebViewCCActivity.class.getName(), className(checkout));
        // 18% of 999 is 179.82, kept as 179 whole rupees, and 999 + 179 = 1178.
        assertEquals("1178", checkout.getStringExtra("amount"));
        idleUntil(() -> server.orders.size() > orders);
        Map<String, String> order = server.orders.get(orders);
        assertEquals("Kashyap", order.get("gotra"));
        assertEquals("Epuja", order.get("service_type"));
        // The puja order records the price before tax and the tax apart in GSTA.
        assertEquals("999", order.get("chargeprice"));
        assertEquals("179", order.get("GSTA"));
        assertEquals("Ccavenue", order.get("Payment_Gateway"));
        assertTrue(PujaAdapter.OnlinePujaFlag);
    }

    @Test
    public void pujaIsBoughtThroughPayPalElsewhere() throws Exception {
        saveProfile();
        View row = open();
        // Without inIst the same puja is priced in dollars.
        assertEquals(" $ 25", ((TextView) row.findViewById(R.id.price_tv)).getText().toString());
        buy(row, "Bharadwaj");
        Intent payPal = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PaymentActivity.class.getName(), className(payPal));
        PayPalPayment payment = payPal.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
        // PayPal gets 25 with no tax added; the amount is checked in the payment's JSON form.
        assertTrue(payment.toJSONObject().toString().contains("\"amount\":\"25\""));
    }

    @Test
    public void missingProfileSendsTheBuyerToRegistration() throws Exception {
        View row = open();
        row.findViewById(R.id.buy_now_tv).performClick();
        assertEquals("Please enter your personal details.", ShadowToast.getTextOfLatestToast());
        assertEquals(Registration.class.getName(), className(nextStarted(screen)));
    }
}
