/*
 * Lists astrologers in a RecyclerView and, from each row's book-now button, runs a payment dialog
 * that ends in a gateway launch and a server-side order record. Binding fills each row from an
 * AstrologerModel: status badge, photo, name, experience, languages, expertise, per-minute cost
 * and star rating. In the dialog, each pack radio writes its price to the "price"
 * SharedPreferences file, the coupon check may overwrite that price with a discounted one, and the
 * pay button reads it back, adds 18% GST with integer math, fills the static order fields and
 * starts either the CCAvenue web view (device time zone judged to be India) or PayPal. For the
 * in-app billing packs it starts a billing flow instead, and every completed pay path then calls
 * initiatePayment with the same fields. The context passed in must be the TalkToAstrologer
 * activity, because dialogs, activity results and error handling all cast it to Activity or
 * TalkToAstrologer.
 */
package com.alvotro.liveastrology.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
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
import com.alvotro.liveastrology.activity.Registration;
import com.alvotro.liveastrology.activity.TalkToAstrologer;
import com.alvotro.liveastrology.model.AstrologerModel;
import com.alvotro.liveastrology.paypal.PayPalPaymentActivity;
import com.alvotro.liveastrology.utils.MySingleton;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AstrologerAdapter extends RecyclerView.Adapter<AstrologerAdapter.MyViewHolder> {

    /**
     * Log tag shared by the binding, item count and order-recording logs below.
     */
    public static final String TAG = "AstrologerAdapter";
    /**
     * Must be the TalkToAstrologer activity: it inflates dialogs, starts activities for result, is
     * finished on a network error and is cast to PurchasesUpdatedListener when billing is set up.
     */
    public Context mContext;
    /**
     * Raw list; every element is cast to AstrologerModel in onBindViewHolder, so any other element
     * type fails with ClassCastException when its row is bound.
     */
    public ArrayList astrologerList;
    /**
     * Static, so shared by every adapter instance; set to true only after a card-mode pay click
     * that reached a gateway, and nothing in this adapter resets it.
     */
    public static Boolean talktoastroflag = false;
    /**
     * Order fields written by the pay button just before initiatePayment reads them; being static,
     * each click overwrites the values left by the previous one, for any row or adapter instance.
     */
    public static String orderId, talktime, mode, GSTA, payment_gateway, astroId, chargePrice;
    /**
     * Computed once, when the adapter is built, from the default time zone; the book-now handler
     * can only raise it to true, never lower it, and it chooses INR/CCAvenue over USD/PayPal
     * pricing.
     */
    public Boolean isASIA_CAl = isISTTimeZone();
    /**
     * Holds the most recently shown booking dialog; each book-now click replaces the reference
     * with a new dialog.
     */
    public AlertDialog alertDialog;
    public PayPalPaymentActivity payPalPayment = new PayPalPaymentActivity(mContext);
    /**
     * Recreated on every initiatePayment call and dismissed by whichever of its two response
     * callbacks runs.
     */
    public ProgressDialog progressDialog;
    /**
     * Only assigned in gwallet(); payGwallet uses it to launch the billing flow.
     */
    public BillingClient billingClient;
    /**
     * Filled only by the SKU query callback in gwallet(); the wallet pack branches pick entries
     * from it by index.
     */
    public List<SkuDetails> skuDetailsList;
    /**
     * Activity handed to launchBillingFlow in payGwallet.
     */
    public TalkToAstrologer talkToAstrologer;

    // it is the constructor that recevied the values from the chosed activity
    public AstrologerAdapter(Context mContext, Activity activity, ArrayList astrologerList, TalkToAstrologer talkToAstrologer) {
        // Stored context must be an Activity (and a TalkToAstrologer) for the casts done in the
        // click handlers.
        this.mContext = mContext;
        this.astrologerList = astrologerList;
        this.talkToAstrologer = talkToAstrologer;
    }


    /**
     * Caches the row's child views so a recycled row is rebound for another position without new
     * findViewById lookups.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView profilePic;
        public TextView experienceView, languageView, nameView, costView, bookNowView, onlineView, expertiseView;
        public RatingBar ratingBar;

        //here we are defining the xml components
        public MyViewHolder(View view) {
            super(view);
            profilePic = view.findViewById(R.id.profile_pic);
            ratingBar = view.findViewById(R.id.ratingBar);
            nameView = view.findViewById(R.id.name);
            experienceView = view.findViewById(R.id.experience_tv);
            costView = view.findViewById(R.id.cost_tv);
            languageView = view.findViewById(R.id.language_tv);
            expertiseView = view.findViewById(R.id.expertise_tvv);
            bookNowView = view.findViewById(R.id.book_now_tv);
            onlineView = view.findViewById(R.id.online_tv);


        }
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates against the parent with attachToRoot false, so the row gets the parent's layout
        // params while RecyclerView itself attaches it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_astrologer_item, parent, false);
        return new MyViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Cast from the raw list; the id read next is not used further in binding.
        final AstrologerModel astrologerModel = (AstrologerModel) astrologerList.get(position);
        String AstrologerRef = astrologerModel.getId();


        // Logs each bound field of the model, one line per field, to trace what the server
        // supplied for this row.
        Log.d(TAG, "onBindViewHolder: @@@@@@@@@@@@@@@@@@@@@@@@      Image " + astrologerModel.getImg());
        Log.d(TAG, "onBindViewHolder: @@@@@@@@@@@@@@@@@@@@@@@@      Name " + astrologerModel.getName());
        Log.d(TAG, "onBindViewHolder: @@@@@@@@@@@@@@@@@@@@@@@@      Stars " + astrologerModel.getStars());
        Log.d(TAG, "onBindViewHolder: @@@@@@@@@@@@@@@@@@@@@@@@      Experienc " + astrologerModel.getExperiance());
        Log.d(TAG, "onBindViewHolder: @@@@@@@@@@@@@@@@@@@@@@@@      Expertrise " + astrologerModel.getExpertise());
        Log.d(TAG, "onBindViewHolder: @@@@@@@@@@@@@@@@@@@@@@@@      Language " + astrologerModel.getLanguage());
        Log.d(TAG, "onBindViewHolder: @@@@@@@@@@@@@@@@@@@@@@@@      Cost " + astrologerModel.getPerMin());
        Log.d(TAG, "onBindViewHolder: @@@@@@@@@@@@@@@@@@@@@@@@      Status " + astrologerModel.getStatus());
        Log.d(TAG, "onBindViewHolder: @@@@@@@@@@@@@@@@@@@@@@@@      ChargePrice " + astrologerModel.getCharge());

        SharedPreferences currentAstroPrefs = mContext.getSharedPreferences("CurrentAstro", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = currentAstroPrefs.edit();
        editor.commit();

        // Status codes map "1" to Online, "2" to Busy and "3" to Offline; any other value leaves
        // the badge text and colour from whatever row this recycled holder showed before.
        if ("1".equals(astrologerModel.getStatus())) {
            holder.onlineView.setText("Online");
            holder.onlineView.setBackgroundResource(R.color.online_background_color);

        } else if ("2".equals(astrologerModel.getStatus())) {

            holder.onlineView.setText("Busy");
            holder.onlineView.setBackgroundResource(R.color.busy_background_color);


        } else if ("3".equals(astrologerModel.getStatus())) {

            holder.onlineView.setText("Offline");
            holder.onlineView.setBackgroundResource(R.color.offline_background_color);


        }


        // Loads the photo centre-cropped and resized to 105x120 pixels, with the same placeholder
        // drawable while loading and when loading fails.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .override(105, 120)

                .placeholder(R.drawable.astro_plcaeholder)
                .error(R.drawable.astro_plcaeholder);


        Glide.with(mContext).
                load(astrologerModel.getImg()).apply(requestOptions).into(holder.profilePic);

        // Stringifies the language value so its surrounding characters can be stripped below.
        String language = String.valueOf(astrologerModel.getLanguage());
        holder.nameView.setText(astrologerModel.getName());
        holder.experienceView.setText("Experience :" + astrologerModel.getExperiance());

        // Drops the first and last character, so a value printed as "[Hindi, English]" shows as
        // "Hindi, English"; a string shorter than two characters makes substring throw.
        holder
                .languageView.setText(language.substring(1, language.length() - 1));

        holder
                .expertiseView.setText(String.valueOf(astrologerModel.getExpertise()));

        // Cost line shows the per-minute charge followed by " /M", e.g. 25 becomes "25 /M".
        holder.costView.setText(astrologerModel.getPerMin() + " /M");
        // Stars must be a numeric string: null throws NullPointerException and text like "4.5/5"
        // throws NumberFormatException while binding.
        holder.ratingBar.setRating(Float.parseFloat(astrologerModel.getStars()));

        // Each click builds a fresh pay dialog whose listeners close over this row's model, so the
        // prices and ids used later belong to the row that was clicked.
        holder.bookNowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
                @SuppressLint("InflateParams")
                View mView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.card_view_pay, null);
                mBuilder.setView(mView);


                final TextView final_price_tv = mView.findViewById(R.id.final_price_tv);
                final Button apply_bt = mView.findViewById(R.id.apply_bt);
                final EditText coupanEt = mView.findViewById(R.id.coupan_et);

                final TextView name_astrologer = mView.findViewById(R.id.name_astrologer);
                final TextView experience = mView.findViewById(R.id.experience);
                final Button payBt = mView.findViewById(R.id.pay_bt);
                final RadioGroup pay_radiogroup = mView.findViewById(R.id.pay_radiogroup);
                final RadioGroup payModeRadioGroup = mView.findViewById(R.id.pay_mode_radiogroup);
                final RadioButton packOne = mView.findViewById(R.id.pack_one);
                final RadioButton packTwo = mView.findViewById(R.id.pack_two);
                final RadioButton packThree = mView.findViewById(R.id.pack_three);
                final RadioButton packFour = mView.findViewById(R.id.pack_four);
                final RadioButton packFive = mView.findViewById(R.id.pack_five);
                final RadioButton packSix = mView.findViewById(R.id.pack_six);
                final RadioButton card = mView.findViewById(R.id.card);
                final RadioButton gwallet = mView.findViewById(R.id.gwallet);
                final TextView pay = mView.findViewById(R.id.pay);


                // Two payment modes: card drives packs one to three through CCAvenue or PayPal,
                // and the wallet radio drives packs four to six through in-app billing.
                card.setText("Debit/Credit");
                gwallet.setText("Google Wallet");

                // The wallet radio is hidden here on every path, and the per-minute check only
                // repeats that, so the dialog opens offering the card mode alone.
                gwallet.setVisibility(View.GONE);
                if (astrologerModel.getPerMin() > 50) {
                    gwallet.setVisibility(View.GONE);
                }


                name_astrologer.setText(astrologerModel.getName());


                // Re-reads the device time zone on each click; an exact "Asia/Kolkata" id forces
                // the region flag on for this and all later dialogs of this adapter.
                Log.d("timeZone ", "onClick: " + clientDateString());
                if ("Asia/Kolkata".equals(clientDateString())) {
                    isASIA_CAl = true;
                }
                // Region picks both the labels built here and the currency and gateway used by the
                // pack and pay listeners.
                if (isASIA_CAl) {
                    experience.setText("Experience: " + astrologerModel.getExperiance() + " Yrs");
                    // A name match switches the dialog to one fixed-price offer: pack radios and
                    // the mode group are hidden, and the fixed amount plus a marker flag go into
                    // the "price" file for the pay button's fallback branch.
                    if ((name_astrologer.getText() != null) && name_astrologer.getText().toString().contains("Vikram Desai")) {
                        // this astrologer only offers a single fixed-price consultation
                        String desp = "INR 11500 + 18% GST";
                        int specialAmount = 11500;

                        experience.append("\n\n");
                        experience.append(desp);
                        pay.setVisibility(View.GONE);
                        pay_radiogroup.setVisibility(View.GONE);
                        packOne.setVisibility(View.INVISIBLE);
                        packTwo.setVisibility(View.INVISIBLE);
                        packThree.setVisibility(View.INVISIBLE);
                        packFour.setVisibility(View.INVISIBLE);
                        packFive.setVisibility(View.INVISIBLE);
                        packSix.setVisibility(View.INVISIBLE);
                        // Writing the flag lets the pay handler recognise this offer even though
                        // no pack radio can be checked.
                        SharedPreferences.Editor editor = mContext.getSharedPreferences("price", Context.MODE_PRIVATE).edit();
                        editor.putInt("newPrice", specialAmount);
                        editor.putBoolean("isVikram", true);
                        editor.commit();
                    } else {
                        // Card packs show this astrologer's domestic 15, 30 and 60 minute charges;
                        // wallet packs four to six show fixed amounts of 800, 1500 and 2800.
                        packOne.setText("15 Min.(INR " + astrologerModel.getCharge().getPack15() + "+18%GST)");
                        packTwo.setText("30 Min.(INR " + astrologerModel.getCharge().getPack30() + "+18%GST)");
                        packThree.setText("60 Min.(INR " + astrologerModel.getCharge().getPack60() + "+18%GST)");

                        packFour.setText("15 Min.(INR 800+18%GST)");
                        packFive.setText("30 Min.(INR 1500+18%GST)");
                        packSix.setText("60 Min.(INR 2800+18%GST)");
                    }
                } else {
                    // Overseas variant of the same layout; the fixed offer here is 301 with no GST
                    // text.
                    experience.setText("Experience: " + astrologerModel.getExperiance() + " Yrs");
                    if ((name_astrologer.getText() != null) && name_astrologer.getText().toString().contains("Vikram Desai")) {
                        // this astrologer only offers a single fixed-price consultation
                        String desp = "$ 301";
                        int specialAmount = 301;

                        experience.append("\n\n");
                        experience.append(desp);
                        pay.setVisibility(View.GONE);
                        pay_radiogroup.setVisibility(View.GONE);
                        packOne.setVisibility(View.INVISIBLE);
                        packTwo.setVisibility(View.INVISIBLE);
                        packThree.setVisibility(View.INVISIBLE);
                        packFour.setVisibility(View.INVISIBLE);
                        packFive.setVisibility(View.INVISIBLE);
                        packSix.setVisibility(View.INVISIBLE);

                        // Same prefs keys as the domestic branch, so the pay handler reads the
                        // fixed price the same way in both regions.
                        SharedPreferences.Editor editor = mContext.getSharedPreferences("price", Context.MODE_PRIVATE).edit();
                        editor.putInt("newPrice", specialAmount);
                        editor.putBoolean("isVikram", true);
                        editor.commit();
                    } else {

                        // Overseas card packs show the astrologer's overseas charges in dollars;
                        // wallet labels keep the fixed amounts.
                        packOne.setText("15 Min.($ " + astrologerModel.getOverseas_charge().getPack15() + ")");
                        packTwo.setText("30 Min.($ " + astrologerModel.getOverseas_charge().getPack30() + ")");
                        packThree.setText("60 Min.($ " + astrologerModel.getOverseas_charge().getPack60() + ")");
                        packFour.setText("15 Min.($ 800+18%GST)");
                        packFive.setText("30 Min.($ 1500+18%GST)");
                        packSix.setText("60 Min.($ 2800+18%GST)");
                    }
                }


                // Each pack listener reveals the coupon field and apply button, shows the final
                // price and stores the pack's price as newPrice; selecting a pack after a coupon
                // was applied replaces the discounted price with the full one.
                packOne.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        coupanEt.setVisibility(View.VISIBLE);
                        apply_bt.setVisibility(View.VISIBLE);
                        if (isASIA_CAl) {
                            final_price_tv.setText("Final Price : \u20B9" + astrologerModel.getCharge().getPack15() + " + 18% GST");

                        } else {
                            final_price_tv.setText("Final Price : $" + astrologerModel.getOverseas_charge().getPack15() + "");

                        }
                        final_price_tv.setVisibility(View.VISIBLE);

                        SharedPreferences.Editor editor = mContext.getSharedPreferences("price", Context.MODE_PRIVATE).edit();
                        // Stores the domestic 15-minute charge even when the overseas label is
                        // shown; the overseas PayPal path sends the overseas charge directly, so
                        // newPrice there only feeds GSTA and initiatePayment. A non-numeric charge
                        // throws NumberFormatException.
                        editor.putInt("newPrice", Integer.parseInt(astrologerModel.getCharge().getPack15()));
                        editor.commit();
                    }
                });

                packTwo.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        coupanEt.setVisibility(View.VISIBLE);
                        apply_bt.setVisibility(View.VISIBLE);
                        if (isASIA_CAl) {
                            // Same pattern as packOne with the 30-minute charges.
                            final_price_tv.setText("Final Price : \u20B9" + astrologerModel.getCharge().getPack30() + " + 18% GST");

                        } else {
                            final_price_tv.setText("Final Price : $" + astrologerModel.getOverseas_charge().getPack30() + "");

                        }
                        final_price_tv.setVisibility(View.VISIBLE);
                        SharedPreferences.Editor editor = mContext.getSharedPreferences("price", Context.MODE_PRIVATE).edit();
                        editor.putInt("newPrice", Integer.parseInt(astrologerModel.getCharge().getPack30()));
                        editor.commit();
                    }
                });

                packThree.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        coupanEt.setVisibility(View.VISIBLE);
                        apply_bt.setVisibility(View.VISIBLE);
                        if (isASIA_CAl) {
                            // Same pattern with the 60-minute charges.
                            final_price_tv.setText("Final Price : \u20B9" + astrologerModel.getCharge().getPack60() + " + 18% GST");

                        } else {
                            final_price_tv.setText("Final Price : $" + astrologerModel.getOverseas_charge().getPack60() + "");

                        }
                        final_price_tv.setVisibility(View.VISIBLE);
                        SharedPreferences.Editor editor = mContext.getSharedPreferences("price", Context.MODE_PRIVATE).edit();
                        editor.putInt("newPrice", Integer.parseInt(astrologerModel.getCharge().getPack60()));
                        editor.commit();
                    }
                });


                // Wallet packs store fixed prices rather than astrologer charges: 800, 1500 and
                // 2800 for packs four, five and six.
                packFour.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        coupanEt.setVisibility(View.VISIBLE);
                        apply_bt.setVisibility(View.VISIBLE);
                        if (isASIA_CAl) {
                            final_price_tv.setText("Final Price : \u20B9800 + 18% GST");

                        } else {
                            final_price_tv.setText("Final Price : $800 ");

                        }
                        final_price_tv.setVisibility(View.VISIBLE);

                        SharedPreferences.Editor editor = mContext.getSharedPreferences("price", Context.MODE_PRIVATE).edit();
                        editor.putInt("newPrice", 800);
                        editor.commit();
                    }
                });

                packFive.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        coupanEt.setVisibility(View.VISIBLE);
                        apply_bt.setVisibility(View.VISIBLE);
                        if (isASIA_CAl) {
                            final_price_tv.setText("Final Price : \u20B91500 + 18% GST");
                        } else {
                            final_price_tv.setText("Final Price : $1500 +");
                        }

                        final_price_tv.setVisibility(View.VISIBLE);

                        SharedPreferences.Editor editor = mContext.getSharedPreferences("price", Context.MODE_PRIVATE).edit();
                        editor.putInt("newPrice", 1500);
                        editor.commit();
                    }
                });

                packSix.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        coupanEt.setVisibility(View.VISIBLE);
                        apply_bt.setVisibility(View.VISIBLE);
                        if (isASIA_CAl) {
                            final_price_tv.setText("Final Price : \u20B92800 + 18% GST");
                        } else {
                            final_price_tv.setText("Final Price : $2800 + 18% GST");
                        }

                        final_price_tv.setVisibility(View.VISIBLE);
                        SharedPreferences.Editor editor = mContext.getSharedPreferences("price", Context.MODE_PRIVATE).edit();
                        editor.putInt("newPrice", 2800);
                        editor.commit();

                    }
                });

                // Touching the card radio forces it on and the wallet radio off, then shows card
                // packs one to three and removes wallet packs four to six from the layout.
                card.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        if (!card.isChecked()) {
                            card.setChecked(true);
                        }
                        if (gwallet.isChecked()) {
                            gwallet.setChecked(false);
                        }
                        packOne.setVisibility(View.VISIBLE);
                        packTwo.setVisibility(View.VISIBLE);
                        packThree.setVisibility(View.VISIBLE);
                        packFour.setVisibility(View.GONE);
                        packFive.setVisibility(View.GONE);
                        packSix.setVisibility(View.GONE);

                        // Returning false leaves the event unconsumed, so the radio's normal touch
                        // and click handling still runs after this.
                        return false;
                    }
                });

                // Mirror of the card handler: the wallet radio is forced on, packs one to three
                // are removed and packs four to six shown.
                gwallet.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (card.isChecked()) {
                            card.setChecked(false);
                        }
                        if (!gwallet.isChecked()) {
                            gwallet.setChecked(true);
                        }
                        packOne.setVisibility(View.GONE);
                        packTwo.setVisibility(View.GONE);
                        packThree.setVisibility(View.GONE);
                        packFour.setVisibility(View.VISIBLE);
                        packFive.setVisibility(View.VISIBLE);
                        packSix.setVisibility(View.VISIBLE);

                        return false;
                    }
                });


                // Pay flow: checks profile contact details, picks the branch from the checked mode
                // and pack, fills the static order fields, launches a gateway and then records the
                // order with initiatePayment.
                payBt.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Contact details come from the "profile" prefs written elsewhere; name
                        // and language may be null and reach the server as "null".
                        SharedPreferences prefs = mContext.getSharedPreferences("profile", Context.MODE_PRIVATE);
                        String name = prefs.getString("name", null);
                        String phone = prefs.getString("phone", null);
                        String email = prefs.getString("email", null);
                        String lang = prefs.getString("language", null);

                        Log.d(TAG, "onClick: ^^^^^^^^^^^^^^^^^^^^" + phone + "&&&" + email);

                        // Phone and email must both be present and non-empty; otherwise the user
                        // is sent to Registration and no payment starts.
                        if (phone != null && !"".equals(phone) && (email != null && !"".equals(email))) {
                            // packPrice is the pre-GST amount read back from newPrice and
                            // arrayTotalPrice adds GST; both stay 0 on branches that do not set
                            // them.
                            int arrayTotalPrice = 0;
                            int packPrice = 0;
                            // Mode is read from the radio state; a pack left checked in the hidden
                            // group is ignored because the mode decides which packs are tested.
                            if (card.isChecked() && card != null) {
                                if (packOne.isChecked() && packOne != null) {
                                    // Uses whatever newPrice holds now, which is the pack price
                                    // or, after a successful coupon, the discounted price; 0 if
                                    // nothing was stored.
                                    packPrice = mContext.getSharedPreferences("price", Context.MODE_PRIVATE).getInt("newPrice", 0);
                                    // Integer GST: for packPrice 999, 999*18 = 17982, /100 = 179,
                                    // so the total is 1178; the fraction of a unit is dropped.
                                    arrayTotalPrice = (packPrice * 18) / 100 + packPrice;
                                    chargePrice = String.valueOf(astrologerModel.getCharge().getPack15());
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + chargePrice);

                                    // Order id is the prefix plus a 14-digit local timestamp with
                                    // one-second resolution, so two orders started within the same
                                    // second get the same id.
                                    orderId = "LIVEASTROLOGY" + getDateTime().trim();
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + orderId);
                                    talktime = "15";
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + talktime);
                                    // GSTA is the GST part alone, computed with the same
                                    // truncating division as the total.
                                    GSTA = String.valueOf((packPrice * 18) / 100);
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + GSTA);
                                    mode = "Android";
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + mode);
                                    // Drops the first five characters of the model id; an id
                                    // shorter than five characters makes substring throw.
                                    astroId = astrologerModel.getId().substring(5);
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + astroId);
                                    payment_gateway = "Ccavenue";
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + payment_gateway);

                                    // Region picks the gateway: CCAvenue receives the
                                    // GST-inclusive total, while the overseas branch rewrites the
                                    // order fields and sends the overseas charge to PayPal without
                                    // GST.
                                    if (isASIA_CAl) {

                                        PayCCAvenue(String.valueOf(arrayTotalPrice), phone, email, orderId);

                                    } else {
                                        chargePrice = String.valueOf(astrologerModel.getCharge().getPack15());
                                        Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + chargePrice);

                                        // The PayPal order id uses its own prefix with a fresh
                                        // timestamp, replacing the one set just above.
                                        orderId = "PAYPAL" + getDateTime().trim();
                                        Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + orderId);
                                        talktime = "15";
                                        Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + talktime);
                                        GSTA = String.valueOf((packPrice * 18) / 100);
                                        Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + GSTA);
                                        mode = "Android";
                                        Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + mode);
                                        astroId = astrologerModel.getId().substring(5);
                                        Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + astroId);
                                        payment_gateway = "Paypal";
                                        Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + payment_gateway);
                                        // Amount passed to PayPal is the overseas 15-minute charge
                                        // string, not packPrice, so coupon discounts in newPrice
                                        // do not change it.
                                        getPayment(astrologerModel.getOverseas_charge().getPack15());
                                    }

                                } else if (packTwo.isChecked()) {
                                    // Same steps as the 15-minute branch with talk time 30;
                                    // chargePrice still comes from the 15-minute charge, while
                                    // initiatePayment's chargeprice is packPrice.
                                    packPrice = mContext.getSharedPreferences("price", Context.MODE_PRIVATE).getInt("newPrice", 0);
                                    arrayTotalPrice = (packPrice * 18) / 100 + packPrice;
                                    chargePrice = String.valueOf(astrologerModel.getCharge().getPack15());
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + chargePrice);

                                    orderId = "LIVEASTROLOGY" + getDateTime().trim();
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + orderId);
                                    talktime = "30";
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + talktime);
                                    GSTA = String.valueOf((packPrice * 18) / 100);
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + GSTA);
                                    mode = "Android";
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + mode);
                                    astroId = astrologerModel.getId().substring(5);
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + astroId);
                                    payment_gateway = "Ccavenue";
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + payment_gateway);
                                    if (isASIA_CAl) {

                                        PayCCAvenue(String.valueOf(arrayTotalPrice), phone, email, orderId);

                                    } else {
                                        chargePrice = String.valueOf(astrologerModel.getCharge().getPack15());
                                        Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + chargePrice);

                                        orderId = "PAYPAL" + getDateTime().trim();
                                        Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + orderId);
                                        talktime = "30";
                                        Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + talktime);
                                        GSTA = String.valueOf((packPrice * 18) / 100);
                                        Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + GSTA);
                                        mode = "Android";
                                        Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + mode);
                                        astroId = astrologerModel.getId().substring(5);
                                        Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + astroId);
                                        payment_gateway = "Paypal";
                                        Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + payment_gateway);
                                        // Sends the overseas 30-minute charge to PayPal.
                                        getPayment(astrologerModel.getOverseas_charge().getPack30());
                                    }
                                } else if (packThree.isChecked()) {


                                    // Same steps again with talk time 60.
                                    packPrice = mContext.getSharedPreferences("price", Context.MODE_PRIVATE).getInt("newPrice", 0);
                                    arrayTotalPrice = (packPrice * 18) / 100 + packPrice;
                                    chargePrice = String.valueOf(astrologerModel.getCharge().getPack15());
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + chargePrice);

                                    orderId = "LIVEASTROLOGY" + getDateTime().trim();
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + orderId);
                                    talktime = "60";
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + talktime);
                                    GSTA = String.valueOf((packPrice * 18) / 100);
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + GSTA);
                                    mode = "Android";
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + mode);
                                    astroId = astrologerModel.getId().substring(5);
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + astroId);
                                    payment_gateway = "Ccavenue";
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + payment_gateway);
                                    if (isASIA_CAl) {

                                        PayCCAvenue(String.valueOf(arrayTotalPrice), phone, email, orderId);

                                    } else {
                                        chargePrice = String.valueOf(astrologerModel.getCharge().getPack15());
                                        Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + chargePrice);

                                        orderId = "PAYPAL" + getDateTime().trim();
                                        Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + orderId);
                                        talktime = "60";
                                        Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + talktime);
                                        GSTA = String.valueOf((packPrice * 18) / 100);
                                        Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + GSTA);
                                        mode = "Android";
                                        Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + mode);
                                        astroId = astrologerModel.getId().substring(5);
                                        Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + astroId);
                                        payment_gateway = "Paypal";
                                        Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + payment_gateway);
                                        // Sends the overseas 60-minute charge to PayPal.
                                        getPayment(astrologerModel.getOverseas_charge().getPack60());
                                    }

                                } else {

                                    // No card pack is checked, which is the state of the
                                    // fixed-price offer, so the flag stored by the book-now
                                    // handler decides whether to proceed.
                                    SharedPreferences prefs2 = mContext.getSharedPreferences("price", Context.MODE_PRIVATE);
                                    Boolean isSpecialAstrologer = prefs2.getBoolean("isVikram", false);
                                    if (isSpecialAstrologer) {
                                        packPrice = prefs2.getInt("newPrice", 0);

                                        if (isASIA_CAl) {
                                            // Domestic fixed offer: 11500 plus 11500*18/100 = 2070
                                            // gives 13570 sent to CCAvenue, with talk time
                                            // recorded as 30.
                                            arrayTotalPrice = packPrice + ((packPrice * 18) / 100);
                                            Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + arrayTotalPrice);

                                            orderId = "LIVEASTROLOGY" + getDateTime().trim();
                                            Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + orderId);
                                            talktime = "30";
                                            Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + talktime);
                                            GSTA = String.valueOf((packPrice * 18) / 100);
                                            Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + GSTA);
                                            mode = "Android";
                                            Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + mode);
                                            astroId = astrologerModel.getId().substring(5);
                                            Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + astroId);
                                            payment_gateway = "Ccavenue";
                                            Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + payment_gateway);

                                            PayCCAvenue(String.valueOf(arrayTotalPrice), phone, email, orderId);
                                        } else {

                                            // Overseas fixed offer charges the stored amount as
                                            // is, e.g. 301 to PayPal, while GSTA is still computed
                                            // as 301*18/100 = 54 for the order record.
                                            arrayTotalPrice = packPrice;
                                            Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + arrayTotalPrice);

                                            orderId = "PAYPAL" + getDateTime().trim();
                                            Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + orderId);
                                            talktime = "30";
                                            Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + talktime);
                                            GSTA = String.valueOf((packPrice * 18) / 100);
                                            Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + GSTA);
                                            mode = "Android";
                                            Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + mode);
                                            astroId = astrologerModel.getId().substring(5);
                                            Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + astroId);
                                            payment_gateway = "Paypal";
                                            Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + payment_gateway);
                                            getPayment(arrayTotalPrice + "");
                                        }
                                    } else {
                                        // Neither a pack nor the fixed offer: the user is prompted
                                        // and returning here skips initiatePayment.
                                        Toast.makeText(mContext, "Please select any of the pack", Toast.LENGTH_LONG).show();
                                        return;
                                    }


                                }
                                // Reached only when a card branch launched a gateway, since the
                                // no-pack case returns first.
                                talktoastroflag = true;
                            } else if (gwallet.isChecked() && gwallet != null) {
                                if (packFour.isChecked() && packFour != null) {
                                    packPrice = mContext.getSharedPreferences("price", Context.MODE_PRIVATE).getInt("newPrice", 0);
                                    arrayTotalPrice = (packPrice * 18) / 100 + packPrice;
                                    chargePrice = String.valueOf(astrologerModel.getCharge().getPack15());
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + chargePrice);

                                    orderId = "LIVEASTROLOGY" + getDateTime().trim();
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + orderId);
                                    talktime = "15";
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + talktime);
                                    GSTA = String.valueOf((packPrice * 18) / 100);
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + GSTA);
                                    mode = "Android";
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + mode);
                                    astroId = astrologerModel.getId().substring(5);
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + astroId);
                                    payment_gateway = "g-wallet";
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + payment_gateway);
                                    ((TalkToAstrologer) mContext).bp.purchase(((TalkToAstrologer) mContext), astrologerModel.getId());
                                    // The context is cast to TalkToAstrologer for its purchase
                                    // call above; the billing flow then uses the SKU at index 1 of
                                    // the list stored by gwallet(), whose order is the query
                                    // result order.
                                    payGwallet(skuDetailsList.get(1));
                                } else if (packFive.isChecked() && packFive != null) {

                                    packPrice = mContext.getSharedPreferences("price", Context.MODE_PRIVATE).getInt("newPrice", 0);
                                    arrayTotalPrice = (packPrice * 18) / 100 + packPrice;
                                    chargePrice = String.valueOf(astrologerModel.getCharge().getPack15());
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + chargePrice);

                                    orderId = "LIVEASTROLOGY" + getDateTime().trim();
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + orderId);
                                    talktime = "30";
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + talktime);
                                    GSTA = String.valueOf((packPrice * 18) / 100);
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + GSTA);
                                    mode = "Android";
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + mode);
                                    astroId = astrologerModel.getId().substring(5);
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + astroId);
                                    payment_gateway = "g-wallet";
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + payment_gateway);
                                } else if (packSix.isChecked() && packSix != null) {
                                    packPrice = mContext.getSharedPreferences("price", Context.MODE_PRIVATE).getInt("newPrice", 0);
                                    arrayTotalPrice = (packPrice * 18) / 100 + packPrice;
                                    chargePrice = String.valueOf(astrologerModel.getCharge().getPack15());
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + chargePrice);

                                    orderId = "LIVEASTROLOGY" + getDateTime().trim();
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + orderId);
                                    talktime = "60";
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + talktime);
                                    GSTA = String.valueOf((packPrice * 18) / 100);
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + GSTA);
                                    mode = "Android";
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + mode);
                                    astroId = astrologerModel.getId().substring(5);
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + astroId);
                                    payment_gateway = "g-wallet";
                                    Log.d(TAG, "onClick: ++++++++++++++++++++++++++++++" + payment_gateway);
                                    ((TalkToAstrologer) mContext).bp.purchase(((TalkToAstrologer) mContext), astrologerModel.getId());
                                    // Uses the SKU at index 3 of the stored list.
                                    payGwallet(skuDetailsList.get(3));
                                } else {
                                    // Wallet mode with no pack checked returns silently, with no
                                    // toast and no order record.
                                    return;
                                }
                            } else {
                                Toast.makeText(mContext, "Please select any of the payment mode", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Runs after the gateway activity was started, so the order is
                            // recorded in parallel with the payment screen; chargeprice is
                            // packPrice, the pre-GST amount after any coupon.
                            initiatePayment(name, email, phone, lang, talktime, String.valueOf(packPrice), astroId, orderId, GSTA, mode, payment_gateway);

                        } else {
                            // Missing phone or email: prompts and opens Registration, leaving the
                            // dialog open behind it.
                            Toast.makeText(mContext, "Please enter your personal details.", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(mContext, Registration.class);
                            mContext.startActivity(intent);
                        }

                    }
                });

                // Coupon check uses the current newPrice as its base, so a pack must be chosen
                // first; with none chosen the base is 0.
                apply_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences prefs = mContext.getSharedPreferences("profile", Context.MODE_PRIVATE);
                        String phone = prefs.getString("phone", null);

                        SharedPreferences prefs2 = mContext.getSharedPreferences("price", Context.MODE_PRIVATE);
                        // Boxed here and unboxed to int when passed to applycoupan.
                        Integer finalPrice = prefs2.getInt("newPrice", 0);

                        String coupanStr = coupanEt.getText().toString();
                        Log.d("coupanStr", "onClick: " + coupanStr);

                        // matches("") is true only for an empty string, so whitespace-only input
                        // is still sent to the server.
                        if (!coupanStr.matches("")) {
                            applycoupan(coupanStr, phone, final_price_tv, finalPrice, apply_bt, coupanEt);
                        } else {
                            Toast.makeText(mContext, "Please enter coupon code", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

                // A new dialog is created on every click and its reference kept in alertDialog.
                alertDialog = mBuilder.create();
                alertDialog.show();

            }
        });
    }

    @Override
    public int getItemCount() {
        // Logs the count on each call; RecyclerView asks for it often, so this logs frequently.
        Log.d(TAG, "getItemCount: " + astrologerList.size());
        return astrologerList.size();
    }

    /**
     * Starts the PayPal service with the shared configuration, then opens PaymentActivity for a
     * USD sale; the result returns to the activity's onActivityResult under request code 123.
     */
    public void getPayment(String amnt) {
        //Starting the PayPal service with the configuration
        Intent intent = new Intent(mContext, PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, PayPalPaymentActivity.config);
        mContext.startService(intent);

        // A null amount becomes "null" here, and any non-numeric string makes the BigDecimal
        // constructor throw NumberFormatException before any screen opens.
        amnt = String.valueOf(amnt);
        final BigDecimal amount = new BigDecimal(amnt);
        //Creating a paypalpayment
        PayPalPayment payment = new PayPalPayment(amount, "USD", "Simplified Coding Fee", PayPalPayment.PAYMENT_INTENT_SALE);

        //Creating Paypal Payment activity intent
        intent = new Intent(mContext, PaymentActivity.class);

        //putting the paypal configuration to the intent
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, PayPalPaymentActivity.config);

        //Puting paypal payment to the intent
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);

        //Starting the intent activity for result
        //the request code will be used on the method onActivityResult
        ((Activity) mContext).startActivityForResult(intent, 123);

        return;
    }

    /**
     * Needs billingClient from gwallet() and a SkuDetails obtained from its query; purchase
     * results arrive at the PurchasesUpdatedListener registered there, which is the context
     * activity.
     */
    public void payGwallet(SkuDetails skuDetails) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        billingClient.launchBillingFlow(talkToAstrologer, billingFlowParams);
    }

    /**
     * Opens the CCAvenue web view activity with merchant details, order id, INR amount, contact
     * data and the response and RSA-key endpoints; its result returns under request code 2.
     */
    private void PayCCAvenue(String amount, String mobileStr, String emailStr, String orderId) {


        //Generating a Random Number
        Integer randomNum = ServiceUtility.randInt(0, 9999999);

        String vAccessCode;
        String vMerchantId;
        String vCurrency;
        String vAmount;

        vAccessCode = "YOUR_CCAVENUE_ACCESS_CODE";
        vMerchantId = "YOUR_CCAVENUE_MERCHANT_ID";
        vCurrency = "INR";
        // Amount arrives as a decimal string of the GST-inclusive total, e.g. "13570".
        vAmount = amount;

        //checking whether the amount entered by customer is empty or not
        if (!vAmount.equals("")) {
            //if the amount is not empty start ccavenue
            Intent intent = new Intent(mContext, WebViewCCActivity.class);
            //putting all the information in the intent

            intent.putExtra("access_code", vAccessCode);
            intent.putExtra("merchant_id", vMerchantId);
            intent.putExtra("order_id", orderId);
            intent.putExtra("currency", vCurrency);
            intent.putExtra("amount", vAmount);
            intent.putExtra("billing_tel", mobileStr);
            intent.putExtra("billing_email", emailStr);
            intent.putExtra("redirect_url", "https://service.example/mobileAPI/rsa/ccavResponseHandler.php");
            intent.putExtra("cancel_url", "https://service.example/mobileAPI/rsa/ccavResponseHandler.php");
            intent.putExtra("rsa_key_url", "https://service.example/mobileAPI/rsa/GetRSA.php");
            ((Activity) mContext).startActivityForResult(intent, 2);
        } else {
            // An empty amount shows this message and starts nothing.
            showToast("All parameters are mandatory.");
        }
    }

    // URL-encodes a query parameter value; a missing value is sent as "null"
    private static String encodeParam(String value) {
        // Null is sent as the literal text "null" rather than dropped from the query.
        if (value == null) {
            return "null";
        }
        try {
            // Form encoding: "a b&c" becomes "a+b%26c", so spaces and separators in user data
            // cannot split the query string.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every Java runtime, so this fallback to the raw value
            // is not expected to run.
            return value;
        }
    }

    /**
     * Records the order on the server with a GET whose query carries the user, pack and gateway
     * fields; a progress dialog stays up until the response or error arrives.
     */
    public void initiatePayment(String namestr, String emailStr, String mobileStr, String lang, String talktime, String chargePrice, String astroId, String orderId, String GSTA, String mode, String payment_gateway) {
        // Only name, mobile, email and language are encoded; the remaining fields are appended raw
        // and are built from digits, timestamps and fixed words by the pay handler.
        String address = "https://www.service.example/mobileAPI/AlvotroApp/initiate_payment.php?name=" + encodeParam(namestr) +
                "&mobile=" + encodeParam(mobileStr) +
                "&email=" + encodeParam(emailStr) +
                "&lang=" + encodeParam(lang) +
                "&talktime=" + talktime +
                "&chargeprice=" + chargePrice +
                "&astroid=" + astroId +
                "&orderid=" + orderId +
                "&GSTA=" + GSTA +
                "&Mode=" + mode +
                "&Payment_Gateway=" + payment_gateway +
                "&pagefrom=com.alvotro.liveastrology";
        Log.d(TAG, "initiatePayment: ____________________" + address);

        // A new dialog replaces the field on each call; both callbacks dismiss the one stored at
        // the time they run.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Loading...");
        progressDialog.show();


        // Success only logs the body and closes the progress dialog; the response is not parsed.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, address, new Response.Listener<String>() {
            @Override

            public void onResponse(String response) {
                Log.i("CcAvenueResponse", response);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

        }, new Response.ErrorListener() {

            // On failure the user is told to retry, the context (cast to TalkToAstrologer) is
            // finished, and then the dialog is dismissed and the error logged.
            @Override
            public void onErrorResponse(VolleyError error) {
                //displaying the error in toast if occurrs
                Toast.makeText(mContext, "Opps! Please Try Again", Toast.LENGTH_LONG).show();
                ((TalkToAstrologer) mContext).finish();

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Log.e("CcAvenueResponse", error.toString());
            }
        });

        // request queue
        MySingleton.getInstance(mContext).addToRequest(stringRequest);

    }

    //method for applying coupon code
    private void applycoupan(String couponCode, String mobileStr, final TextView tv, final int price, final Button apply_bt, final EditText coupanEt) {

        // Coupon and phone are encoded; a null phone is sent as "null".
        String webAddress = "https://www.service.example/ajax/check_coupon_code_for_mobile.php?coupon_code=" + encodeParam(couponCode) + "&mobile=" + encodeParam(mobileStr);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, webAddress, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                String coupanId;
                int finalPrice;
                String percentstr;


                Log.i("applycoupan", response);

                // Response protocol: "1" means already used, "0" means invalid, and anything else
                // is a comma-separated success record.
                if ("1".equals(response)) {
                    Toast.makeText(mContext, "Coupon has been already used !", Toast.LENGTH_SHORT).show();
                    coupanEt.setText("");
                } else if ("0".equals(response)) {
                    Toast.makeText(mContext, "Coupon is not valid !", Toast.LENGTH_SHORT).show();
                    coupanEt.setText("");
                } else {
                    // Success records come in two shapes, chosen by the field count: id and
                    // percentage, or a longer record whose third field is a flat amount.
                    String[] parts = response.split(",");
                    Log.d("Value len", "onResponse: " + parts.length);
                    if (parts.length == 2) {

                        coupanId = parts[0];
                        percentstr = parts[1];
                        System.out.println("coupanId" + coupanId);
                        System.out.println("percentstr" + percentstr);
                        // Percentage discount with truncating integer math: price 1000 and "12,10"
                        // give 1000 - 1000*10/100 = 900.
                        finalPrice = price - price * Integer.parseInt(percentstr) / 100;

                    } else {

                        // A record such as "12,x,150" takes 150 as a flat discount, giving 1000 -
                        // 150 = 850 for a 1000 base.
                        coupanId = parts[0];
                        percentstr = parts[2];
                        System.out.println("coupanId" + coupanId);
                        System.out.println("percentstr" + percentstr);
                        finalPrice = price - Integer.parseInt(percentstr);

                    }

                    // The shown price always uses the rupee sign and GST text, whatever region the
                    // dialog was opened in.
                    tv.setText("Final Price : \u20B9" + String.valueOf(finalPrice) + " + " + "18% GST");
                    //Save this price so that later forward to payment gateway
                    SharedPreferences.Editor editor = mContext.getSharedPreferences("price", Context.MODE_PRIVATE).edit();
                    // Overwrites the pack price, so the pay handler charges the discounted amount;
                    // the coupon id is stored next to it under coupanId.
                    editor.putInt("newPrice", finalPrice);
                    editor.putString("coupanId", coupanId);
                    editor.commit();
                    // Locks the coupon controls so the discount cannot be applied a second time to
                    // the already discounted price.
                    apply_bt.setText("Coupon Applied !");
                    apply_bt.setClickable(false);
                    coupanEt.setEnabled(false);
                    coupanEt.setClickable(false);
                    Toast.makeText(mContext, "Coupon Applied !", Toast.LENGTH_SHORT).show();

                }

            }

        }, new Response.ErrorListener() {

            // Network failure is only logged; the user sees no message and the price is left
            // unchanged.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("orderCompletion", error.toString());
            }
        });

        // request queue
        MySingleton.getInstance(mContext).addToRequest(stringRequest);

    }

    /**
     * Sets up in-app billing with pending purchases enabled and the context as purchase listener,
     * and, if the client is ready, queries three in-app SKUs whose details payGwallet uses.
     */
    private void gwallet() {

        // Product ids queried; the wallet pay branches pick entries from the returned list by
        // position.
        List<String> skuList = Arrays.asList("first", "second", "third");
        billingClient = com.android.billingclient.api.BillingClient.newBuilder(mContext).enablePendingPurchases().setListener((PurchasesUpdatedListener) mContext).build();
        // Connection is asynchronous; these callbacks only log the outcome and do not start the
        // SKU query.
        billingClient.startConnection(new BillingClientStateListener() {
                                          @Override
                                          public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                                              if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                  Log.d("Gwallet", "onBillingSetupFinished: Successfull Purchase");
                                              } else {
                                                  Log.d("Gwallet ", "onBillingSetupFinished: " + billingResult.getResponseCode());

                                              }
                                          }

                                          @Override
                                          public void onBillingServiceDisconnected() {
                                              Log.d("Gwallet ", "onBillingServiceDisconnected ");

                                          }
                                      }
        );


        // The query runs only if the client already reports ready at this point, right after
        // startConnection was called.
        if (billingClient.isReady()) {
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType(BillingClient.SkuType.INAPP)
                    .build();
            billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                                 List<SkuDetails> skuDetailsList) {
                    Log.d("Gwallet", "onSkuDetailsResponse: " + billingResult);

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Stores the result on the adapter, replacing any earlier list, only when
                        // the response code is OK.
                        AstrologerAdapter.this.skuDetailsList = skuDetailsList;
                    } else {
                        Log.d("Gwallet", "onSkuDetailsResponse: " + billingResult.getResponseCode());
                    }
                }
            });
        }

    }

    /**
     * Short toast on the adapter's context.
     */
    private void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Local date and time as 14 digits (year, month, day, hour, minute, second), used as the order
     * id suffix.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * True when the default zone id is exactly "Asia/Kolkata" or contains "India" or "5:30"; e.g.
     * "GMT+05:30" matches through "5:30". Each test calls clientDateString again, logging each
     * time.
     */
    public static boolean isISTTimeZone() {
        if (("Asia/Kolkata").equals(clientDateString()) || clientDateString().contains("India") || clientDateString().contains("5:30")) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Returns the default time zone's id rather than a date, after logging its short display name
     * and id.
     */
    public static String clientDateString() {
        TimeZone tz = TimeZone.getDefault();
        Log.i("paymentExample", "TimeZone   " + tz.getDisplayName(false, TimeZone.SHORT) + " Timezone id :: " + tz.getID());
        Log.d("Timezone", "*******" + tz.getID());
        return tz.getID();
    }

    /**
     * Clears the app cache directory; any exception thrown while deleting is caught and printed.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a file, or a directory after recursively deleting its contents, returning false for
     * null, for a path that does not exist, or on the first child that fails to delete.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            // File.list returns null when the directory cannot be read, which would throw in the
            // loop; deleteCache catches that.
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                // Stops at the first failed child, so later siblings and the directory itself are
                // left in place.
                if (!success) {
                    return false;
                }
            }
            // The directory is removed only after its children, since File.delete fails on a
            // non-empty directory.
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }


}
