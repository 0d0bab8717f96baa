/*
 * Lists puja products in a RecyclerView, showing each row's name, a Glide-loaded image and a
 * price. The price is in rupees or dollars depending on whether AstrologerAdapter.isISTTimeZone()
 * was true when the adapter was built. Tapping Buy Now reads the saved profile: if any field is
 * missing it sends the user to Registration; otherwise it opens a dialog asking for a gotra.
 * Submitting the dialog saves the gotra, adds an 18% GST, and starts either WebViewCCActivity
 * (IST) or the PayPal PaymentActivity. It then records a pending order on the server through
 * initiatePayment. The context must be an Activity, and the payment results return to it under
 * request codes 2 and 123.
 */
package com.alvotro.liveastrology.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.alvotro.liveastrology.CCAvenue.ServiceUtility;
import com.alvotro.liveastrology.CCAvenue.WebViewCCActivity;
import com.alvotro.liveastrology.R;
import com.alvotro.liveastrology.activity.OnlinePuja;
import com.alvotro.liveastrology.activity.Registration;
import com.alvotro.liveastrology.model.PujaModel;
import com.alvotro.liveastrology.paypal.PayPalPaymentActivity;
import com.alvotro.liveastrology.utils.MySingleton;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PujaAdapter extends RecyclerView.Adapter<PujaAdapter.MyViewHolder> {

    public static final String TAG = "PujaAdapter";
    public Context context;
    public ArrayList<PujaModel> pujaList;
    public ProgressDialog progressDialog;
    public  AlertDialog optionsDialog;
    /**
     * Static and overwritten on each Submit with "LIVEASTROLOGY" or "PAYPAL" followed by the
     * 14-digit stamp from getDateTime, so it holds only the most recent order.
     */
    public static String orderId;
    /**
     * Static, so once a rupee payment has been started it stays true for the rest of the process;
     * nothing in this class sets it back to false.
     */
    public static Boolean OnlinePujaFlag = false;
    /**
     * Rewritten by every onBindViewHolder call and read when Submit is tapped, so at that moment
     * it holds the name of whichever item was bound last.
     */
    public String strippedProductName;
    /**
     * Evaluated once in the constructor, so a time-zone change afterwards only takes effect in a
     * new adapter.
     */
    public boolean isIstTimeZone = false;


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView nameText, priceText, buyNowText;



        public MyViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.puja_image);
            priceText = itemView.findViewById(R.id.price_tv);
            nameText = itemView.findViewById(R.id.puja_name_tv);
            buyNowText = itemView.findViewById(R.id.buy_now_tv);

        }
    }

    public PujaAdapter(Context context, ArrayList<PujaModel> pujaList) {
        this.context = context;
        this.pujaList = pujaList;
        isIstTimeZone = AstrologerAdapter.isISTTimeZone();

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.puja_item,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder,final int position) {



        final PujaModel pujaModel = pujaList.get(position);


        Log.d(TAG, "onBindViewHolder: @@@@@@@@@@@@@@@@@@@@@@@@      Image " + pujaModel.getImg());
        Log.d(TAG, "onBindViewHolder: @@@@@@@@@@@@@@@@@@@@@@@@      Name " + pujaModel.getProductName());
        Log.d(TAG, "onBindViewHolder: @@@@@@@@@@@@@@@@@@@@@@@@      Price " + pujaModel.getPrice());
        Log.d(TAG, "onBindViewHolder: @@@@@@@@@@@@@@@@@@@@@@@@      ArraySize " + pujaList.size());

         // Removes every whitespace character, so "Maha Puja" becomes "MahaPuja"; the result is
         // sent to the server as pagefrom.
         strippedProductName = pujaModel.getProductName().replaceAll("\\s", "");

        holder.nameText.setText(pujaModel.getProductName());

        // The two branches read different model fields: getPrice for rupees and getOverseasPrice
        // for dollars.
        if(isIstTimeZone){
            holder.priceText.setText(" \u20B9 " + pujaModel.getPrice());
        }else{
            holder.priceText.setText(" $ " + pujaModel.getOverseasPrice());
        }


        // Each bind replaces the field with a new ProgressDialog, and initiatePayment shows and
        // dismisses whichever instance the field holds when it runs.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");

        // The placeholder is shown while the image loads and stays in place if the load fails.
        RequestOptions requestOptions = new RequestOptions().centerCrop().placeholder(R.drawable.banner_placeholder).error(R.drawable.banner_placeholder);

        String img = pujaModel.getImg();

        Glide.with(context)
                .load(img)
                .apply(requestOptions)
                .into(holder.imageView);



        holder.buyNowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // A missing key yields null, except gender, which defaults to an empty string.
                SharedPreferences personalProfileShPref = context.getSharedPreferences("profile", Context.MODE_PRIVATE);

                final String name = personalProfileShPref.getString("name", null);
                final String phno = personalProfileShPref.getString("phone", null);
                final String email = personalProfileShPref.getString("email", null);
                final String gender = personalProfileShPref.getString("gender", "");
                final String dob = personalProfileShPref.getString("DOB", null);
                final String tob = personalProfileShPref.getString("TOB", null);
                final String pob = personalProfileShPref.getString("pob", null);
                final String address = personalProfileShPref.getString("address", null);


                Log.d(TAG, "onClick: ^^^^^^^^^^^^^^^^^^^^" + phno + "&&&" + email);


                SharedPreferences Profileref = context.getSharedPreferences("pujaDetails", Context.MODE_PRIVATE);

                Profileref.getString("gotra", null);

                Log.d(TAG, "onClick: ^^^^^^^^^^^^^^^^^^^^" + phno + "&&&" + email);

                // All eight profile values must be non-null and non-empty; a gender left at its ""
                // default fails the check the same way a missing value does.
                if (name != null && !"".equals(name) && phno != null && !"".equals(phno) && email != null && !"".equals(email) && dob != null && !"".equals(dob) && tob != null && !"".equals(tob) && pob != null && !"".equals(pob) && gender != null && !"".equals(gender) && address != null && !"".equals(address)) {

                    // The dialog is made non-cancelable below, so this listener is the only way
                    // the back key closes it: it cancels on key release unless the key event was
                    // already canceled.
                    AlertDialog.Builder builderSingle = new AlertDialog.Builder(context).setOnKeyListener (new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode,
                                             KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK
                                    && event.getAction() == KeyEvent.ACTION_UP
                                    && !event.isCanceled()) {
                                dialog.cancel();
                                return true;
                            }
                            return false;
                        }
                    });
                    // Requires the adapter's context to be an Activity; any other context fails
                    // here with a ClassCastException.
                    LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                    final View dialogView = inflater.inflate(R.layout.puja_dialog_layput, null);
                    builderSingle.setView(dialogView);

                    TextView title = dialogView.findViewById(R.id.textView1);
                    title.setText("Additional Information");
                    final EditText gotra_et =  dialogView.findViewById(R.id.gotra_et);

                    Button submit = dialogView.findViewById(R.id.submit);

                    optionsDialog = builderSingle.create();
                    // Touching outside or pressing back does not dismiss the dialog by default, so
                    // only the key listener above or the rupee branch of Submit closes it.
                    optionsDialog.setCancelable(false);


                    submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The gotra is written with the synchronous commit before any payment
                            // screen opens, and an empty gotra is accepted.
                            SharedPreferences Profileref = context.getSharedPreferences("pujaDetails", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = Profileref.edit();
                            editor.putString("gotra", gotra_et.getText().toString());
                            editor.commit();


                            // The price must be an integer string, otherwise parseInt throws
                            // NumberFormatException and nothing after it runs. GST uses integer
                            // division, so 1000 gives 180 and a total of 1180, while 99 gives
                            // 1782/100 = 17 and a total of 116.
                            int amount = Integer.parseInt(pujaModel.getPrice());
                            int gst = amount * 18 / 100;

                            String gstAmount = String.valueOf(gst);
                            String totalAmount = String.valueOf(amount + gst);

                            if (isIstTimeZone){
                                orderId = "LIVEASTROLOGY" + getDateTime().trim();
                                // The gateway receives the GST-inclusive total, but the server
                                // record below receives the pre-tax amount and the GST as separate
                                // values.
                                PayCCAvenue(totalAmount, phno, email);

                                initiatePayment("Ccavenue",name,email,phno,String.valueOf(amount),orderId,gstAmount,gender,dob,tob,pob,gotra_et.getText().toString(),address,strippedProductName);

                                Log.d(TAG, "onClick: +++++++++++++++" + orderId);

                                OnlinePujaFlag = true;


                                optionsDialog.cancel();
                            }else{
                                // The PayPal charge is the overseas price in USD, while
                                // initiatePayment still receives the rupee amount and gstAmount
                                // computed above.
                                getPayment(pujaModel.getOverseasPrice());
                                orderId = "PAYPAL" + getDateTime().trim();
                                initiatePayment("Paypal",name,email,phno,String.valueOf(amount),orderId,gstAmount,gender,dob,tob,pob,gotra_et.getText().toString(),address,strippedProductName);


                            }

                        }
                    });

                    optionsDialog.show();


                } else {
                    // Reached when any one of the eight profile values is null or empty.
                    Toast.makeText(context, "Please enter your personal details.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(context, Registration.class);
                    context.startActivity(intent);

                }

            }
        });


    }

    @Override
    public int getItemCount() {
        return pujaList.size();
    }


    /**
     * The amount callers pass comes from String.valueOf and so is never empty here. The checkout
     * runs in WebViewCCActivity, and its result returns to the host Activity under request code 2.
     */
    private void PayCCAvenue(String amount, String phoneNumber,String email) {
        // The order id sent to the gateway is built from this random number, not from the orderId
        // field that initiatePayment records.
        Integer randomid= ServiceUtility.randInt(0,9999999);

        if(!amount.equals("")){
            Intent intent = new Intent(context,WebViewCCActivity.class);
            intent.putExtra("access_code","YOUR_ACCESS_CODE");
            intent.putExtra("merchant_id","YOUR_MERCHANT_ID");
            intent.putExtra("order_id","StAppOrder"+randomid.toString());
            intent.putExtra("currency","INR");
            intent.putExtra("amount",amount);
            intent.putExtra("billing_tel",phoneNumber);
            intent.putExtra("billing_email",email);

            intent.putExtra("redirect_url","https://shop.example/mobileAPI/rsa/ccavResponseHandler.php");
            intent.putExtra("cancel_url","https://shop.example/mobileAPI/rsa/ccavResponseHandler.php");
            intent.putExtra("rsa_key_url","https://shop.example/mobileAPI/rsa/GetRSA.php");

            ((Activity)context).startActivityForResult(intent,2);
        }else{
            showToast("All parameters are mandatory.");
        }
    }


    /**
     * Formats the current local time to the second, so two orders started within the same second
     * get the same suffix.
     */
    private String getDateTime() {

        Date dNow = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        return formatter.format(dNow);

    }

    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }



    //PayPal Integration
    public void getPayment(String amount) {
        //Starting the PayPal service with the configuration
        Intent intentpp = new Intent(context, PayPalService.class);
        // The same configuration is given to both the service and PaymentActivity. The BigDecimal
        // built from the amount below throws NumberFormatException when the overseas price is not
        // numeric. The result returns to the host Activity under request code 123.
        intentpp.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, PayPalPaymentActivity.config);

        context.startService(intentpp);
        //creating a payment object
        PayPalPayment payment = new PayPalPayment(new BigDecimal(String.valueOf(amount)), "USD", "Simplified Coding Fee", PayPalPayment.PAYMENT_INTENT_SALE);

        //Creating Paypal Payment activity intent
        Intent intent = new Intent(context, PaymentActivity.class);

        //putting the paypal configuration to the intent
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, PayPalPaymentActivity.config);

        //Puting paypal payment to the intent
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);

        //Starting the intent activity for result
        ((Activity) context).startActivityForResult(intent, 123);

    }

    /**
     * Records the order as Pending with an HTTP GET, URL-encoding each argument with Uri.encode.
     * Because the payment screen has already been launched, this request runs alongside it. A
     * success response is only logged; a failure shows a toast and finishes the host screen.
     */
    public void initiatePayment(final String paymentGateway, final String name, final String em, final String phone, final String amount, final String orderId, final String gst, final String gender, final String dob, final String tob,final String pob, final String gotra, final String address, final String pageFrom){

        String initiatePaymentUrl = "https://www.shop.example/mobileAPI/AlvotroApp/service_initiate_payment.php?"
                + "name="+Uri.encode(name)
                + "&email="+Uri.encode(em)
                + "&mobile="+Uri.encode(phone)
                + "&gender="+Uri.encode(gender)
                + "&dob="+Uri.encode(dob)
                + "&tob="+Uri.encode(tob)
                + "&pob="+Uri.encode(pob)
                + "&chargeprice="+Uri.encode(amount)
                + "&payment_status=Pending"
                + "&orderid="+Uri.encode(orderId)
                + "&GSTA="+Uri.encode(gst)
                + "&Mode=APP"
                + "&Payment_Gateway="+Uri.encode(paymentGateway)
                + "&service_type=Epuja"
                + "&gotra="+Uri.encode(gotra)
                + "&address="+Uri.encode(address)
                + "&pagefrom=" + Uri.encode(pageFrom);

        Log.d(TAG, "initiatePayment: ____________________"+initiatePaymentUrl);

        // Shows the ProgressDialog instance created by the most recent bind.
        progressDialog.show();

        StringRequest initiatePaymentRequest = new StringRequest(Request.Method.GET, initiatePaymentUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.i("CcAvenueResponse", response);

                // Guarded because the dialog may already have been dismissed.
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // This path casts the context to OnlinePuja and finishes it, so the adapter must
                // be hosted by that activity; any other host fails with a ClassCastException.
                Toast.makeText(context,"Opps! Please Try Again", Toast.LENGTH_LONG).show();
                ((OnlinePuja)context).finish();
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                Log.e("CcAvenueResponse", error.toString());
            }
        });

        // Queued on the shared Volley queue from MySingleton; Volley delivers both callbacks on
        // the main thread, which is why the dialog and toast can be touched directly.
        MySingleton.getInstance(context).addToRequest(initiatePaymentRequest);

    }



}
