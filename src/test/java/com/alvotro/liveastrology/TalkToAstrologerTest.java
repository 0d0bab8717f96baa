/*
 * Drives the astrologer list and its booking dialog. row scrolls a position into view before
 * reading its holder, book clicks book now and returns the dialog the adapter keeps in
 * alertDialog, and applyCoupon types a code and waits for a given toast. The tests check the list
 * rows, pack prices with and without GST, coupon checks and their effect on the final price, and
 * which checkout starts in IST and elsewhere, with the order sent to the server. They also cover a
 * single-price astrologer and the profile and payment-mode checks before paying.
 */
package com.alvotro.liveastrology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alvotro.liveastrology.CCAvenue.WebViewCCActivity;
import com.alvotro.liveastrology.activity.Registration;
import com.alvotro.liveastrology.activity.TalkToAstrologer;
import com.alvotro.liveastrology.adapter.AstrologerAdapter;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The astrologer list, the pay dialog, coupons and the checkout of a consultation. */
public class TalkToAstrologerTest extends AppTestBase {

    /**
     * Set by open and used by row and book, so open must run first.
     */
    private TalkToAstrologer screen;

    private TalkToAstrologer open() throws InterruptedException {
        screen = Robolectric.buildActivity(TalkToAstrologer.class).setup().get();
        idleUntil(() -> screen.recyclerView.getAdapter() != null);
        return screen;
    }

    /**
     * RecyclerView keeps holders only for laid-out rows, so the position is scrolled to and the
     * looper idled before the holder is asked for.
     */
    private View row(int position) {
        screen.recyclerView.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return screen.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private AlertDialog book(int position) {
        row(position).findViewById(R.id.book_now_tv).performClick();
        return ((AstrologerAdapter) screen.recyclerView.getAdapter()).alertDialog;
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Toasts are reset first so a toast with the same text from an earlier step cannot end the
     * wait at once; the wait then ends only on this code's answer.
     */
    private void applyCoupon(AlertDialog dialog, String code, String expectedToast) throws InterruptedException {
        ShadowToast.reset();
        ((EditText) dialog.findViewById(R.id.coupan_et)).setText(code);
        dialog.findViewById(R.id.apply_bt).performClick();
        idleUntil(() -> expectedToast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void listShowsEachAstrologer() throws Exception {
        open();
        // Four astrologers are served; the first three rows show the three availability states in
        // order.
        assertEquals(4, screen.recyclerView.getAdapter().getItemCount());
        View first = row(0);
        assertEquals("Asha Rao", ((TextView) first.findViewById(R.id.name)).getText().toString());
        assertEquals("Hindi, English", ((TextView) first.findViewById(R.id.language_tv)).getText().toString());
        assertEquals("30 /M", ((TextView) first.findViewById(R.id.cost_tv)).getText().toString());
        String[] states = {"Online", "Busy", "Offline"};
        for (int i = 0; i < states.length; i++) {
            assertEquals(states[i], ((TextView) row(i).findViewById(R.id.online_tv)).getText().toString());
        }
    }

    @Test
    public void couponsThenCcAvenueCheckoutInIst() throws Exception {
        inIst(true);
        saveProfile();
        open();
        AlertDialog dialog = book(0);
        // In IST the 15-minute pack is 500 rupees, with GST shown apart.
        assertEquals("15 Min.(INR 500+18%GST)", text(dialog, R.id.pack_one));
        dialog.findViewById(R.id.pack_one).performClick();
        assertEquals("Final Price : \u20B9500 + 18% GST", text(dialog, R.id.final_price_tv));

        applyCoupon(dialog, "", "Please enter coupon code");
        applyCoupon(dialog, "NOSUCH", "Coupon is not valid !");
        // An empty code and an unknown one are refused with their own toasts; SAVE10 takes 10%
        // off, 500 to 450.
        applyCoupon(dialog, "SAVE10", "Coupon Applied !");
        assertEquals("Final Price : \u20B9450 + 18% GST", text(dialog, R.id.final_price_tv));
        // Once a coupon is applied the code field is disabled.
        assertFalse(dialog.findViewById(R.id.coupan_et).isEnabled());

        ((RadioButton) dialog.findViewById(R.id.card)).setChecked(true);
        // Card is checked as the payment mode; without a mode, pay only toasts, as the last test
        // shows.
        int orders = server.orders.size();
        dialog.findViewById(R.id.pay_bt).performClick();
        ShadowActivity.IntentForResult checkout = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(WebViewCCActivity.class.getName(), className(checkout.intent));
        // 450 plus 18% GST
        assertEquals("531", checkout.intent.getStringExtra("amount"));
        idleUntil(() -> server.orders.size() > orders);
        Map<String, String> order = server.orders.get(orders);
        // The order keeps the discounted 450 as chargeprice and 81, 18% of 450, as GSTA; talktime
        // is the pack's 15 minutes and astroid the booked astrologer's id.
        assertEquals("450", order.get("chargeprice"));
        assertEquals("81", order.get("GSTA"));
        assertEquals("15", order.get("talktime"));
        assertEquals("101", order.get("astroid"));
        assertEquals("Ccavenue", order.get("Payment_Gateway"));

        // A second booking of the same astrologer: SAVE10 is now reported as used, and FLAT100
        // takes a flat 100 off pack two, leaving 800.
        AlertDialog again = book(0);
        again.findViewById(R.id.pack_two).performClick();
        applyCoupon(again, "SAVE10", "Coupon has been already used !");
        applyCoupon(again, "FLAT100", "Coupon Applied !");
        assertEquals("Final Price : \u20B9800 + 18% GST", text(again, R.id.final_price_tv));
    }

    @Test
    public void payPalCheckoutElsewhere() throws Exception {
        saveProfile();
        open();
        AlertDialog dialog = book(1);
        // Outside IST the 30-minute pack is priced in dollars, with no GST.
        assertEquals("30 Min.($ 38)", text(dialog, R.id.pack_two));
        dialog.findViewById(R.id.pack_two).performClick();
        assertEquals("Final Price : $38", text(dialog, R.id.final_price_tv));
        ((RadioButton) dialog.findViewById(R.id.card)).setChecked(true);
        dialog.findViewById(R.id.pay_bt).performClick();
        Intent payPal = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PaymentActivity.class.getName(), className(payPal));
        PayPalPayment payment = payPal.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
        assertTrue(payment.toJSONObject().toString().contains("\"amount\":\"38\""));
        // payment_gateway is a static field of the adapter, set to Paypal by this checkout.
        assertEquals("Paypal", AstrologerAdapter.payment_gateway);
    }

    @Test
    public void singlePriceAstrologer() throws Exception {
        inIst(true);
        saveProfile();
        open();
        // Position 3 has one price and no pack choice, so the pay radio group is hidden.
        AlertDialog dialog = book(3);
        assertTrue(text(dialog, R.id.experience).endsWith("INR 11500 + 18% GST"));
        assertEquals(View.GONE, dialog.findViewById(R.id.pay_radiogroup).getVisibility());
        ((RadioButton) dialog.findViewById(R.id.card)).setChecked(true);
        dialog.findViewById(R.id.pay_bt).performClick();
        // 18% of 11500 is 2070, and 11500 + 2070 = 13570; this checkout also sets the isVikram
        // flag in the price preferences.
        assertEquals("13570", shadowOf(screen).getNextStartedActivityForResult().intent.getStringExtra("amount"));
        assertTrue(context().getSharedPreferences("price", Context.MODE_PRIVATE).getBoolean("isVikram", false));
    }

    @Test
    public void payNeedsProfileAndPaymentMode() throws Exception {
        open();
        AlertDialog dialog = book(0);
        // Pay without a profile toasts and opens Registration before the payment mode is looked
        // at; after saveProfile the same dialog reaches the payment-mode check.
        dialog.findViewById(R.id.pay_bt).performClick();
        assertEquals("Please enter your personal details.", ShadowToast.getTextOfLatestToast());
        assertEquals(Registration.class.getName(), className(nextStarted(screen)));
        saveProfile();
        dialog.findViewById(R.id.pay_bt).performClick();
        assertEquals("Please select any of the payment mode", ShadowToast.getTextOfLatestToast());
    }
}
