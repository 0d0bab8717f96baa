/*
 * Runs WebViewCCActivity under Robolectric through a CCAvenue checkout. The first test lets the
 * activity fetch the RSA key and encrypt the order. It then posts the encrypted value to the
 * gateway as the WebView would, and feeds the redirect back to the WebView client to check the
 * toast and the activity's result. The second test gives a key URL other than GetRSA.php and
 * checks that the checkout finishes with an error toast.
 */
package com.alvotro.liveastrology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alvotro.liveastrology.CCAvenue.WebViewCCActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The CCAvenue checkout, from the RSA key to the status it ends with. */
public class WebViewCCActivityTest extends AppTestBase {

    /**
     * Only the key URL varies between tests. Redirect and cancel share one handler, which the
     * backend answers with a page that shows order_status.
     */
    private static Intent order(String rsaKeyUrl) {
        String handler = "https://service.example/mobileAPI/rsa/ccavResponseHandler.php";
        return new Intent(context(), WebViewCCActivity.class).putExtra("access_code", "YOUR_CCAVENUE_ACCESS_CODE")
                .putExtra("merchant_id", "YOUR_CCAVENUE_MERCHANT_ID").putExtra("order_id", "LIVEASTROLOGY20261212")
                .putExtra("currency", "INR").putExtra("amount", "531").putExtra("billing_tel", "9876543210")
                .putExtra("billing_email", "asha@mail.example").putExtra("redirect_url", handler).putExtra("cancel_url", handler)
                .putExtra("rsa_key_url", rsaKeyUrl);
    }

    @Test
    public void encryptedOrderReachesTheGatewayAndTheStatusComesBack() throws Exception {
        Intent intent = order("https://service.example/mobileAPI/rsa/GetRSA.php");
        WebViewCCActivity checkout = Robolectric.buildActivity(WebViewCCActivity.class, intent).setup().get();
        // encVal is set only once the key has been fetched and the order encrypted, so the gateway
        // post has to wait for it.
        idleUntil(() -> checkout.encVal != null);

        // what the WebView posts to the gateway
        HttpURLConnection gateway = (HttpURLConnection) new URL(WebViewCCActivity.TRANSACTION_URL).openConnection();
        // With redirects off, the 302 and its Location header can be read here instead of being
        // followed to the handler.
        gateway.setInstanceFollowRedirects(false);
        gateway.setDoOutput(true);
        // encVal is Base64, so it can hold '+', '/' and '='; without URL-encoding, form decoding
        // on the server would turn each '+' into a space and the decryption would fail.
        String form = "order_id=LIVEASTROLOGY20261212&redirect_url=" + URLEncoder.encode(intent.getStringExtra("redirect_url"), "UTF-8")
                + "&enc_val=" + URLEncoder.encode(checkout.encVal, "UTF-8");
        try (OutputStream out = gateway.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        assertEquals(302, gateway.getResponseCode());
        // The gateway decrypts enc_val into this map, so matching amount and currency prove that
        // the encryption carried the intent's values.
        Map<String, String> payment = server.payments.get(server.payments.size() - 1);
        assertEquals("531", payment.get("amount"));
        assertEquals("INR", payment.get("currency"));

        String back = gateway.getHeaderField("Location");
        // The Location is the redirect URL plus ?order_id=...&order_status=Aborted; handing it to
        // onPageFinished plays the WebView finishing that page.
        shadowOf(checkout.webView).getWebViewClient().onPageFinished(checkout.webView, back);
        assertEquals("Transaction status: Aborted", ShadowToast.getTextOfLatestToast());
        assertTrue(checkout.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());
        assertEquals("Aborted", shadowOf(checkout).getResultIntent().getStringExtra("transStatus"));
    }

    @Test
    public void keyFailureEndsTheCheckout() throws Exception {
        WebViewCCActivity checkout = Robolectric.buildActivity(WebViewCCActivity.class,
                order("https://service.example/mobileAPI/rsa/NoSuchKey.php")).setup().get();
        // A key URL that cannot be served ends the checkout instead of leaving it waiting on
        // encVal.
        idleUntil(checkout::isFinishing);
        assertEquals("Opps! Please Try Again", ShadowToast.getTextOfLatestToast());
    }
}
