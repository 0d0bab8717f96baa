/*
 * Runs a payment checkout in a WebView through three chained steps. onCreate installs the page
 * listener and calls getRsaKey, whose response body goes to postOrder, which encrypts amount and
 * currency and posts the order form to TRANSACTION_URL in webView. Every input is a string extra
 * of mainIntent, read only when it is needed. A failed key request, or any exception while the
 * form is built, shows a toast and finishes without setting a result.
 */
package com.alvotro.liveastrology.CCAvenue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvotro.liveastrology.R;
import com.alvotro.liveastrology.utils.MySingleton;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * CCAvenue checkout: fetches the merchant's RSA public key, encrypts the amount and currency
 * with it, posts the order to the gateway in a WebView and, when the gateway comes back to
 * redirect_url or cancel_url, shows the order status and finishes with it as the result.
 */
public class WebViewCCActivity extends Activity {

    public static final String TRANSACTION_URL = "https://secure.ccavenue.com/transaction/initTrans";

    public WebView webView;
    public Intent mainIntent;
    /**
     * Base64 ciphertext of the amount and currency, set by postOrder just before it is URL-encoded
     * into the form.
     */
    public String encVal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_cc);
        // Kept as a field because the page listener and both request steps read their extras from
        // it after onCreate returns.
        mainIntent = getIntent();
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                String redirectUrl = mainIntent.getStringExtra("redirect_url");
                String cancelUrl = mainIntent.getStringExtra("cancel_url");
                // startsWith lets a return page with a query still match: if redirect_url ends in
                // /done, a page at /done?order_status=Success matches and status becomes Success.
                if (url.startsWith(redirectUrl) || url.startsWith(cancelUrl)) {
                    // getQueryParameter gives null when the page has no order_status, and that
                    // null is what the caller then receives as transStatus.
                    String status = Uri.parse(url).getQueryParameter("order_status");
                    Toast.makeText(getApplicationContext(), "Transaction status: " + status, Toast.LENGTH_LONG).show();
                    setResult(RESULT_OK, new Intent().putExtra("transStatus", status));
                    finish();
                }
            }
        });
        getRsaKey();
    }

    private void getRsaKey() {
        StringRequest request = new StringRequest(Request.Method.POST, mainIntent.getStringExtra("rsa_key_url"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String key) {
                        // Surrounding whitespace, such as a trailing newline in the body, is
                        // stripped before the text is decoded as a Base64 key.
                        postOrder(key.trim());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Opps! Please Try Again", Toast.LENGTH_LONG).show();
                finish();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("access_code", mainIntent.getStringExtra("access_code"));
                params.put("order_id", mainIntent.getStringExtra("order_id"));
                return params;
            }
        };
        MySingleton.getInstance(this).addToRequest(request);
    }

    private void postOrder(String key) {
        try {
            // With amount 500 and currency INR the plaintext is amount=500&currency=INR; a missing
            // extra is joined in as the text null.
            String vResponse = "amount=" + mainIntent.getStringExtra("amount") + "&currency=" + mainIntent.getStringExtra("currency");
            encVal = encrypt(vResponse, key);
            String[] names = {"access_code", "merchant_id", "order_id", "redirect_url", "cancel_url", "billing_tel", "billing_email"};
            StringBuilder postData = new StringBuilder();
            for (String name : names) {
                // Each name is both the intent extra and the form field; String.valueOf turns a
                // missing extra into the text null before encoding.
                postData.append(name).append('=').append(URLEncoder.encode(String.valueOf(mainIntent.getStringExtra(name)), "UTF-8")).append('&');
            }
            // Base64 output can hold +, / and =, which URLEncoder writes as %2B, %2F and %3D, so
            // the gateway receives the ciphertext unchanged.
            postData.append("enc_val=").append(URLEncoder.encode(encVal, "UTF-8"));
            webView.postUrl(TRANSACTION_URL, postData.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Opps! Please Try Again", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * RSA (PKCS#1 v1.5) encryption with a Base64 X.509 public key; the result is Base64 too.
     */
    public static String encrypt(String plainText, String key) throws Exception {
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
        // PKCS#1 v1.5 padding costs 11 bytes, so a 2048-bit key takes at most 245 bytes of
        // plaintext per call.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // NO_WRAP keeps line breaks out of the result, so it fits in one form value.
        return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
