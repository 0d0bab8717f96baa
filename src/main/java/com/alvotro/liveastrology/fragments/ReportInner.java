/*
 * Shows one report's HTML description with a Buy button and sells it through one of two payment
 * paths. The arguments bundle supplies the title, price and content, and internationalPrice picks
 * the path. The domestic path reads the saved profile, adds 18% GST and launches the card payment
 * web activity. It also records a pending order on the server. The international path charges the
 * untaxed price in USD through PayPal. Both payment screens are started from the host activity, so
 * results go to that activity's onActivityResult. Every exit path except an early return in
 * onBackPressed makes Report's static app bar visible again, after onCreateView hid it.
 */
package com.alvotro.liveastrology.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.alvotro.liveastrology.CCAvenue.ServiceUtility;
import com.alvotro.liveastrology.CCAvenue.WebViewCCActivity;
import com.alvotro.liveastrology.R;
import com.alvotro.liveastrology.activity.Registration;
import com.alvotro.liveastrology.activity.Report;
import com.alvotro.liveastrology.paypal.PayPalPaymentActivity;
import com.alvotro.liveastrology.utils.InternetConnectionCheck;
import com.alvotro.liveastrology.utils.MySingleton;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ReportInner extends Fragment {
    /**
     * Set on each domestic Buy click to "LIVEASTROLOGY" followed by a 14-digit timestamp. It is
     * static, so all instances share it and the value remains after the fragment is removed.
     */
    public static String orderId;
    public String logTag = "REPORTINNERE";
    public Button buyButton, closeButton;
    /**
     * False means rupee price plus GST and the card gateway; true means a USD price charged
     * through PayPal. onCreateView reads it for the button label, and the click handler reads it
     * again at click time.
     */
    public boolean internationalPrice = false;
    public TextView contentView;
    public ProgressDialog progressDialog;
    public String title;
    public String titleNoSpaces;
    /**
     * Set to true once a domestic payment has been launched; nothing in this class resets it.
     */
    public static boolean ReportFlag = false;
    public String price;
    /**
     * Used only by onBackPressed and never assigned in this class, so it must be set before that
     * method is called.
     */
    public FragmentActivity hostActivity;

    /**
     * Builds the extras the gateway web activity expects and starts it. The order id used here
     * ("AppOrder" plus a random number) is separate from the orderId sent by initiatePayment.
     */
    private void PayCCAvenue(String amount, String billingtel, String billingemailId) {

        final Integer ORDER_ID = ServiceUtility.randInt(0, 9999999);

        final String ACCESS_CODE = "YOUR_ACCESS_CODE";
        final String MERCHANT_ID = "YOUR_MERCHANT_ID";

        String currency = "INR";
        String ORDER_ID_Final = "AppOrder" + ORDER_ID.toString();
        // The codes, the order id and the currency are non-empty here, so in practice only an
        // empty amount leads to the toast instead of the launch.
        if (ACCESS_CODE.equals("") || MERCHANT_ID.equals("") || ORDER_ID_Final.equals("") || currency.equals("") || amount.equals("")) {
            showToast("All parameters are mandatory.");
        } else {
            Intent intent = new Intent(getActivity(), WebViewCCActivity.class);
            intent.putExtra("access_code", ACCESS_CODE);
            intent.putExtra("merchant_id", MERCHANT_ID);
            intent.putExtra("order_id", ORDER_ID_Final);
            intent.putExtra("currency", currency);
            intent.putExtra("amount", amount);
            intent.putExtra("billing_tel", billingtel);
            intent.putExtra("billing_email", billingemailId);
            // Redirect and cancel go to the same server handler, and the activity fetches its
            // encryption key from the third address.
            intent.putExtra("redirect_url", "https://company.example/mobileAPI/rsa/ccavResponseHandler.php");
            intent.putExtra("cancel_url", "https://company.example/mobileAPI/rsa/ccavResponseHandler.php");
            intent.putExtra("rsa_key_url", "https://company.example/mobileAPI/rsa/GetRSA.php");

            // Request code 2 identifies this gateway's result in the host activity, which is where
            // startActivityForResult delivers it.
            getActivity().startActivityForResult(intent, 2);
        }
    }

    // check for international payment
    public void isInternationalPriceFlag(boolean paymentFlag) {
        internationalPrice = paymentFlag;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The root view must be focusable and focused, or the key listener below never receives
        // the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event is acted on, so one press does not remove the fragment
                // twice; the matching key-up returns false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Report.appBarLayout.setVisibility(View.VISIBLE);
                        // Removes this fragment directly, then also pops the back stack entry that
                        // added it.
                        getFragmentManager().beginTransaction().remove(ReportInner.this).commit();
                        getFragmentManager().popBackStack();
                        Log.d(logTag, "onSupportNavigateUp: onActivityCreated");
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Back handling for the host to call. On API 25 and lower it does nothing once state is saved.
     * Otherwise it first tries to pop the host's back stack, and only if nothing was popped does
     * it restore the app bar and pop this fragment's child stack.
     */
    public void onBackPressed() {
        FragmentManager fragmentManager = hostActivity.getSupportFragmentManager();
        boolean afterSave = fragmentManager.isStateSaved();
        if (afterSave && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            return;
        }
        // popBackStackImmediate returns true when an entry was popped, in which case the host's
        // back stack has already handled the back press.
        if (!afterSave && fragmentManager.popBackStackImmediate()) {
            return;
        }
        Report.appBarLayout.setVisibility(View.VISIBLE);
        getChildFragmentManager().popBackStack();
        Log.d(logTag, "onSupportNavigateUp: onBackPressed");
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myFragmentView = inflater.inflate(R.layout.fragment_report_inner, container, false);

        // Being offline only shows a warning; the view is still built from the arguments.
        if (!InternetConnectionCheck.haveNetworkConnection(getActivity())) {
            Toast.makeText(getActivity(), "No Internet.Please try again later!", Toast.LENGTH_SHORT).show();
        }
        // The banner is hidden here but is not made visible again by any code in this class.
        Report.appBarLayout.setVisibility(View.GONE);
        Report.banner.setVisibility(View.GONE);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        // The arguments must be present and hold title, price and content; the domestic Buy path
        // also needs price to be a whole number.
        Bundle bundle = this.getArguments();
        title = bundle.getString("title");
        // Removes all whitespace for the pagefrom server parameter, so "Love Report" becomes
        // "LoveReport".
        titleNoSpaces = title.replaceAll("\\s", "");
        price = bundle.getString("price");
        Toolbar toolbar = myFragmentView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
        toolbar.setNavigationIcon(R.drawable.back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Report.appBarLayout.setVisibility(View.VISIBLE);
                getFragmentManager().beginTransaction().remove(ReportInner.this).commit();
                getFragmentManager().popBackStack();
            }
        });

        contentView = (TextView) myFragmentView.findViewById(R.id.content);
        String content = bundle.getString("content");
        // Html.fromHtml turns the HTML content into styled text.
        contentView.setText(Html.fromHtml(content));

        buyButton = (Button) myFragmentView.findViewById(R.id.buy);
        closeButton = (Button) myFragmentView.findViewById(R.id.close);

        // The label is fixed when the view is created; if the flag changes later, the click path
        // changes but the label does not.
        if (!internationalPrice) {
            buyButton.setText("Buy for \u20B9 " + price);
        } else {
            buyButton.setText("Buy for $ " + price);
        }

        //onclick for buy button
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!internationalPrice) {
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("profile", Context.MODE_PRIVATE);
                    String strName = sharedPreferences.getString("name", null);
                    String strMobile = sharedPreferences.getString("phone", null);
                    String strEmailId = sharedPreferences.getString("email", null);
                    // Gender defaults to an empty string while the other fields default to null;
                    // either value fails the check below.
                    String strGender = sharedPreferences.getString("gender", "");
                    String strDOB = sharedPreferences.getString("DOB", null);
                    String strTOB = sharedPreferences.getString("TOB", null);
                    String strPOB = sharedPreferences.getString("pob", null);
                    String strAddress = sharedPreferences.getString("address", null);
                    Log.d(logTag, "onClick: ^^^^^^^^^^^^^^^^^^^^" + strMobile + "&&&" + strEmailId);
                    // A price such as "99.5" makes parseInt throw NumberFormatException, so the
                    // domestic path needs a whole-number price.
                    int vPrice = Integer.parseInt(price);
                    // Integer arithmetic truncates the tax: price 500 gives GST 90 and total 590,
                    // while price 99 gives 1782/100 = 17 and total 116.
                    int GSTAmount = vPrice * 18 / 100;
                    int Totalamount = vPrice + GSTAmount;
                    String strGSTAmount = String.valueOf(GSTAmount);
                    String strtotalAmount = String.valueOf(Totalamount);
                    orderId = "LIVEASTROLOGY" + getDateTimeOf(ReportInner.this).trim();
                    // Name, phone, email, date, time and place of birth, and gender must all be
                    // non-null and non-empty before any payment starts.
                    if (strName != null && !"".equals(strName) && strMobile != null && !"".equals(strMobile) && strEmailId != null &&
                            !"".equals(strEmailId) && strDOB != null && !"".equals(strDOB) && strTOB != null &&
                            !"".equals(strTOB) && strPOB != null && !"".equals(strPOB) && strGender != null &&
                            !"".equals(strGender)) {
                        // Start the CCAvenue  payment method
                        startCcAvenuePayment(ReportInner.this, strtotalAmount, strMobile, strEmailId);
                        // The gateway activity is launched first, then the order is recorded as
                        // Pending with the same total and GST.
                        initiatePayment(strName, strEmailId, strMobile, strtotalAmount, orderId, strGSTAmount, strGender, strDOB, strTOB, strPOB, titleNoSpaces);
                        ReportFlag = true;
                    } else {
                        // When details are missing, the user is sent to Registration and no
                        // payment or order request is made.
                        Toast.makeText(getActivity(), "Please enter your personal details.", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(getActivity(), Registration.class);
                        startActivity(intent);
                    }
                } else {
                    // The international path passes the raw price with no GST to PayPal.
                    getPayment(price);
                }

            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Report.appBarLayout.setVisibility(View.VISIBLE);
                getFragmentManager().beginTransaction().remove(ReportInner.this).commit();
                getFragmentManager().popBackStack();

            }
        });

        return myFragmentView;
    }

    /**
     * Static wrappers that forward to the private instance methods of the fragment they are given.
     */
    public static String getDateTimeOf(ReportInner fragment) {
        return fragment.getDateTime();
    }

    public static void startCcAvenuePayment(ReportInner fragment, String strtotalAmount, String strMobile, String strEmailId) {
        fragment.PayCCAvenue(strtotalAmount, strMobile, strEmailId);
    }

    private String getDateTime() {
        // Produces a 14-digit local timestamp with one-second resolution, so two Buy clicks in the
        // same second give the same orderId.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    private void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    //paypal payment method
    public void getPayment(String vPrice) {
        // Starts PayPalService with the shared configuration, then builds a USD sale for the given
        // price. It launches PaymentActivity from the host activity with request code 123. A price
        // that is not a decimal number makes the BigDecimal constructor throw.
        Intent intent = new Intent(getContext(), PayPalService.class);

        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, PayPalPaymentActivity.config);

        // getContext() is cast to an Activity below, so the fragment must be attached to an
        // Activity.
        getContext().startService(intent);

        //Creating a paypalpayment
        PayPalPayment payment = new PayPalPayment(new BigDecimal(String.valueOf(vPrice)), "USD", "Simplified Coding Fee",
                PayPalPayment.PAYMENT_INTENT_SALE);

        //Creating Paypal Payment activity intent
        Intent intentPayPal = new Intent(getContext(), PaymentActivity.class);

        //putting the paypal configuration to the intent
        intentPayPal.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, PayPalPaymentActivity.config);

        //Puting paypal payment to the intent
        intentPayPal.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);


        //Starting the intent activity for result
        ((Activity) getContext()).startActivityForResult(intentPayPal, 123);

    }

    /**
     * Sends a GET request that records the order on the server with payment_status Pending, Mode
     * APP and service_type Report. The progress dialog stays up until Volley calls one of the
     * listeners, which it does on the main thread.
     */
    public void initiatePayment(final String strName, final String strEmailId, final String strMobileNo, final String strPrice,
                                final String strOrderId, final String strGst, final String strGender, final String strDOB, final String strTOB,
                                final String strPOB, String titleNoSpaces) {
        // Values are joined into the query string exactly as given; the gateway name in it is
        // fixed regardless of which path called this method.
        String urlString = "https://www.company.example/mobileAPI/AlvotroApp/service_initiate_payment.php?name=" + strName + "&email=" + strEmailId
                + "&mobile=" + strMobileNo + "&gender=" + strGender + "&dob=" + strDOB + "&tob=" + strTOB + "&pob=" + strPOB + "&chargeprice="
                + strPrice + "&payment_status=Pending&orderid=" + strOrderId + "&GSTA=" + strGst + "&Mode=APP&Payment_Gateway=Ccavenue&service_type=Report&pagefrom="
                + titleNoSpaces;
        Log.d(logTag, "initiatePayment: ____________________" + urlString);

        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, urlString,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The response body is only logged and never parsed.
                        Log.i("CcAvenueResponse", response);

                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    }


                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the dialog is dismissed, a toast is shown and the whole host
                        // activity is finished.
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), "Opps! Please Try Again", Toast.LENGTH_LONG).show();
                        getActivity().finish();

                        if (progressDialog.isShowing())
                            progressDialog.dismiss();

                        Log.e("CcAvenueResponse", error.toString());
                    }
                });

        // MySingleton dispatches the request; this method returns before any response arrives.
        MySingleton.getInstance(getActivity()).addToRequest(stringRequest);

    }


}
