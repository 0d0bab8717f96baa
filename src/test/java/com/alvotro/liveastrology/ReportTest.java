/*
 * Drives the report screen: three banners load into a timed carousel above a grid of reports, and
 * a tapped report opens ReportInner with a buy button. open waits until both the static NUM_PAGES
 * and the screen's list hold three banners. Buying in IST starts WebViewCCActivity with 18% GST
 * and posts a pending order; elsewhere PayPal gets the dollar price; without a profile the buyer
 * goes to Registration. The banner tests step SliderTimer by hand, check the timer ends with the
 * screen, and follow the screen out when the network or banner request fails.
 */
package com.alvotro.liveastrology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.alvotro.liveastrology.CCAvenue.WebViewCCActivity;
import com.alvotro.liveastrology.activity.MainActivity;
import com.alvotro.liveastrology.activity.Registration;
import com.alvotro.liveastrology.activity.Report;
import com.alvotro.liveastrology.fragments.ReportInner;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;

import java.util.Map;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The report grid, the banner carousel and the purchase of a report. */
public class ReportTest extends AppTestBase {

    private Report open() throws InterruptedException {
        final Report report = Robolectric.buildActivity(Report.class).setup().get();
        idleUntil(() -> Report.NUM_PAGES == 3 && report.imageModelArrayList.size() == 3);
        return report;
    }

    /**
     * Clicks a grid cell and, after the fragment transaction runs, returns the ReportInner now in
     * main_content.
     */
    private static ReportInner tap(Report report, int position) {
        ((GridView) report.findViewById(R.id.grid)).performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return (ReportInner) report.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    @Test
    public void reportIsBoughtThroughCcAvenueInIst() throws Exception {
        inIst(true);
        saveProfile();
        Report report = open();
        ReportInner inner = tap(report, 0);
        // Position 0 is the business forecast, shown from its string resource.
        assertEquals(report.getString(R.string.business_forecast_report), ((TextView) inner.getView().findViewById(R.id.content)).getText().toString());
        assertEquals("Buy for \u20B9 999", inner.buyButton.getText().toString());

        int orders = server.orders.size();
        inner.buyButton.performClick();
        ShadowActivity.IntentForResult checkout = shadowOf(report).getNextStartedActivityForResult();
        assertEquals(WebViewCCActivity.class.getName(), className(checkout.intent));
        // The checkout is started for a result with request code 2.
        assertEquals(2, checkout.requestCode);
        // 999 plus 18% GST, in whole rupees
        assertEquals("1178", checkout.intent.getStringExtra("amount"));
        assertEquals("INR", checkout.intent.getStringExtra("currency"));
        idleUntil(() -> server.orders.size() > orders);
        Map<String, String> order = server.orders.get(orders);
        // Unlike the puja order, chargeprice here is the total with tax, 999 + 179 = 1178; the
        // status is Pending when the order is posted, before any payment result.
        assertEquals("1178", order.get("chargeprice"));
        assertEquals("179", order.get("GSTA"));
        assertEquals("Pending", order.get("payment_status"));
        assertEquals("BusinessForecast", order.get("pagefrom"));
    }

    @Test
    public void reportIsBoughtThroughPayPalElsewhere() throws Exception {
        Report report = open();
        ReportInner inner = tap(report, 3);
        // Position 3 costs 45 dollars outside IST, with no tax added.
        assertEquals("Buy for $ 45", inner.buyButton.getText().toString());
        inner.buyButton.performClick();
        Intent payPal = shadowOf(report).getNextStartedActivityForResult().intent;
        assertEquals(PaymentActivity.class.getName(), className(payPal));
        PayPalPayment payment = payPal.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
        assertTrue(payment.toJSONObject().toString(), payment.toJSONObject().toString().contains("\"amount\":\"45\""));
    }

    @Test
    public void missingProfileSendsTheBuyerToRegistration() throws Exception {
        inIst(true);
        Report report = open();
        // Position 7 with no saved profile buys nothing: the toast shows and Registration opens.
        tap(report, 7).buyButton.performClick();
        assertEquals("Please enter your personal details.", ShadowToast.getTextOfLatestToast());
        assertEquals(Registration.class.getName(), className(nextStarted(report)));
    }

    @Test
    public void bannerAdvancesAndWrapsAround() throws Exception {
        Report report = open();
        // SliderTimer is an inner class, so it is built on this report; the static currentPage is
        // reset to 0 so the steps start from the first banner.
        Report.SliderTimer timer = report.new SliderTimer();
        Report.currentPage = 0;
        // With three pages each run moves one on and the third wraps: 0 to 1, 1 to 2, 2 to 0;
        // idling runs any main-thread work run leaves before mPager is read.
        for (int expected : new int[]{1, 2, 0}) {
            timer.run();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(expected, Report.mPager.getCurrentItem());
        }
    }

    @Test
    public void bannerTimerEndsWithTheScreen() throws Exception {
        ActivityController<Report> controller = Robolectric.buildActivity(Report.class).setup();
        final Report report = controller.get();
        idleUntil(() -> report.bannerTimer != null);
        // After destroy the timer must be cancelled: a cancelled java.util.Timer throws
        // IllegalStateException on schedule, which the assertion expects.
        controller.pause().stop().destroy();
        assertThrows(IllegalStateException.class, () -> report.bannerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1));
    }

    @Test
    public void noConnectionGoesHomeWithoutTheBanner() {
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Only create runs; with no network the screen goes home and finishes, and the progress
        // dialog is not left showing.
        Report report = Robolectric.buildActivity(Report.class).create().get();
        assertFalse(report.progressDialog.isShowing());
        assertEquals(MainActivity.class.getName(), className(nextStarted(report)));
        assertTrue(report.isFinishing());
    }

    @Test
    public void bannerFailureClosesTheScreen() throws Exception {
        // An HTML error page in place of JSON makes the banner load fail, so the screen toasts and
        // finishes.
        serve("banners.json", "<html>error</html>");
        final Report report = Robolectric.buildActivity(Report.class).setup().get();
        idleUntil(report::isFinishing);
        assertEquals("Opps! Please Try Again", ShadowToast.getTextOfLatestToast());
    }
}
