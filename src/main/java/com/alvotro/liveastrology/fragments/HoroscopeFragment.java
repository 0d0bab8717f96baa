/*
 * Fetches birth-chart details for the user's saved birth date and time and shows them as fourteen
 * labelled lines plus a chart image in a WebView. onCreateView binds the views and starts
 * AsyncFetch. onPreExecute shows a progress dialog, and doInBackground reads the "profile"
 * preferences, builds the request URL and parses the JSON reply into the details array.
 * onPostExecute then copies details into the views and dismisses the dialog, so details is the
 * only hand-off between the background work and the views. The back key removes the fragment.
 */
package com.alvotro.liveastrology.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alvotro.liveastrology.R;
import com.alvotro.liveastrology.utils.JSONParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HoroscopeFragment extends Fragment {

    /**
     * These are the keys read from each ProductKundali JSON entry; their values land in details[0]
     * to details[13] in this order, and TAG_image fills details[14].
     */
    public static final String TAG_Ascendent = "Ascendent(Lagan)";
    public static final String TAG_Ascendent_Lord = "Ascendent Lord";
    public static final String TAG_Moon_Sign = "Moon Sign(Rashi)";
    public static final String TAG_Moon_Sign_Lord = "Moon Sign Lord";
    public static final String TAG_Birth_Star = "Birth Star(Nakshatra)";
    public static final String TAG_Birth_Star_Lord = "Birth Star Lord";
    public static final String TAG_Lucky_Gem = "Lucky Gem";
    public static final String TAG_Lucky_No = "Lucky No";
    public static final String TAG_Lucky_Day = "Lucky Day";
    public static final String TAG_Lucky_Color = "Lucky Color";
    public static final String TAG_Sun_Sign = "Sun Sign (As per western system)";
    public static final String TAG_Current_Vimshottari_Dasa = "Current Vimshottari Dasa";
    public static final String TAG_Manglik = "Manglik";
    public static final String TAG_Currently_Under_SadeSati= "Currently Under SadeSati";
    public static final String TAG_ProductKundali= "ProductKundali";
    public static final String TAG_image= "image";



    public TextView ascendentText, ascendentLordText,
            moonSignText, moonSignLordText,
            birthStarText, birthStarLordText,
            luckyGemText, luckyNoText,
            luckyDayText, luckyColorText,
            sunSignText, currentDasaText,
            manglikText, sadeSatiText;

    //kundli_img
    public WebView webView;
    /**
     * Created on the first fetch and reused by later ones.
     */
    public ProgressDialog pdLoading;

    //kundli url
    public String kundliUrl;

    //kundli_details
    public String[] details= {"","","","","","","",
            "","","","","","","",""};

    //JSONArray
    public JSONArray productKundali = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.horoscope_fragment, container, false);

        ascendentText = (TextView) v.findViewById(R.id.tag_ascendent);
        ascendentLordText = (TextView) v.findViewById(R.id.tag_ascendent_lord);
        moonSignText = (TextView) v.findViewById(R.id.tag_moon_sign);
        moonSignLordText = (TextView) v.findViewById(R.id.tag_moon_sign_lord);
        birthStarText = (TextView) v.findViewById(R.id.tag_birth_star);
        birthStarLordText = (TextView) v.findViewById(R.id.tag_birth_star_lord);
        luckyGemText = (TextView) v.findViewById(R.id.tag_lucky_gem);
        luckyNoText = (TextView) v.findViewById(R.id.tag_lucky_no);
        luckyDayText = (TextView) v.findViewById(R.id.tag_lucky_day);
        luckyColorText = (TextView) v.findViewById(R.id.tag_lucky_color);
        sunSignText = (TextView) v.findViewById(R.id.tag_sun_sign);
        currentDasaText = (TextView) v.findViewById(R.id.tag_current_vimshottari_dasa);
        manglikText = (TextView) v.findViewById(R.id.tag_manglik);
        sadeSatiText = (TextView) v.findViewById(R.id.tag_currently_under_sadesati);

        webView = (WebView) v.findViewById(R.id.web_view);

        // Keeps followed links inside this WebView instead of handing them to another app.
        webView.setWebViewClient(new MyWebViewClient());

        // Single-column layout plus overview mode zoom the page out to the view width, so the
        // chart image fits the screen.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);

        // The "all" argument is not read by doInBackground.
        new AsyncFetch().execute("all");


        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Focus is needed for the view to receive the back key events handled below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Only removes the fragment and leaves the back stack as is; returning
                        // true consumes the press.
                        getFragmentManager().beginTransaction().remove(HoroscopeFragment.this).commit();
                        return true;
                    }
                }
                return false;
            }
        });

    }




    public class MyWebViewClient extends WebViewClient {
        @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Loading the URL here and returning true keeps navigation in this same WebView.
            view.loadUrl(url);
            return true;

        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }


    public class AsyncFetch extends AsyncTask<String, String, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in the fragment field and reused across fetches.
            if (pdLoading == null) {
                pdLoading = new ProgressDialog(getActivity());
            }
            pdLoading.setMessage("\tLoading...");
            // The user can close the dialog with back while the fetch carries on.
            pdLoading.setCancelable(true);
            pdLoading.show();

        }

        @Override
        public String doInBackground(String... urls) {
            // Runs on a worker thread; its return value is ignored, and the results are left in
            // details.
            return fetchHoroscope();
        }

        @Override
        public void onPostExecute(String result) {
            // Runs on the main thread after doInBackground, where views may be changed.
            updateViews();
        }

        public void updateViews() {

            // Slot 14 is the chart image URL from TAG_image; it is still empty when nothing was
            // parsed.
            webView.loadUrl(details[14]);

            ascendentText.setText("Ascendent(Lagan) : "+details[0]);
            ascendentLordText.setText("Ascendent Lord : "+details[1]);
            moonSignText.setText("Moon Sign(Rashi) : "+details[2]);
            moonSignLordText.setText("Moon Sign Lord : "+details[3]);
            birthStarText.setText("Birth Star(Nakshatra) : "+details[4]);
            birthStarLordText.setText("Birth Star Lord : "+details[5]);
            luckyGemText.setText("Lucky Gem : "+details[6]);
            luckyNoText.setText("Lucky No : "+details[7]);
            luckyDayText.setText("Lucky Day : "+details[8]);
            luckyColorText.setText("Lucky Color : "+details[9]);
            sunSignText.setText("Sun Sign (As per western system) : "+details[10]);
            currentDasaText.setText("Current Vimshottari Dasa : "+details[11]);
            manglikText.setText("Manglik : "+details[12]);
            sadeSatiText.setText("Currently Under SadeSati : "+details[13]);
            // Closes the dialog shown in onPreExecute once every view has been set.
            pdLoading.dismiss();

        }


        public String fetchHoroscope(){
            JSONParser jsonParser = new JSONParser();
            String kundali = "";
            // DOB and TOB are the values saved under the "profile" preferences.
            SharedPreferences sp = getActivity().getSharedPreferences("profile", Context.MODE_PRIVATE);
            String DOB = sp.getString("DOB", null);
            String TOB = sp.getString("TOB", null);
            // Drops the AM/PM suffix, so a saved "10:30 PM" becomes "10:30", and the URL then
            // appends ":00" to give "10:30:00".
            TOB = TOB.replace(" PM", "");
            TOB = TOB.replace(" AM", "");

            // DOB and TOB are inserted without URL encoding, while country, city, chart style and
            // the two ids are fixed query values.
            kundliUrl = "http://203.0.113.10/astroapi/kundalidetails.php?dob="+DOB+"&time="+TOB+":00&country=india&city=delhi&chartstyle=north%20indian%20chart%20style&uuid=1234&tran_id=123456";
            Log.e("kundli url",kundliUrl);
            // A blocking network call, which is why it runs inside doInBackground.
            JSONObject json = jsonParser.getJSONFromUrl(kundliUrl);
            try {
                // A missing ProductKundali array or any missing key throws a JSONException, caught
                // below, which ends parsing.
                productKundali = json.getJSONArray(TAG_ProductKundali);
                for(int i=0; i<productKundali.length(); i++){
                    // All fifteen values are read before any slot is written, so an entry missing
                    // a key leaves the details of earlier entries intact; with several entries,
                    // the last one wins.
                    JSONObject jsonObj = productKundali.getJSONObject(i);

                    String ascendentText = jsonObj.getString(TAG_Ascendent);
                    String ascendentLordText = jsonObj.getString(TAG_Ascendent_Lord);
                    String moonSignText = jsonObj.getString(TAG_Moon_Sign);
                    String moonSignLordText = jsonObj.getString(TAG_Moon_Sign_Lord);
                    String birthStarText = jsonObj.getString(TAG_Birth_Star);
                    String birthStarLordText = jsonObj.getString(TAG_Birth_Star_Lord);
                    String luckyGemText = jsonObj.getString(TAG_Lucky_Gem);
                    String luckyNoText = jsonObj.getString(TAG_Lucky_No);
                    String luckyDayText = jsonObj.getString(TAG_Lucky_Day);
                    String luckyColorText = jsonObj.getString(TAG_Lucky_Color);
                    String sunSignText = jsonObj.getString(TAG_Sun_Sign);
                    String currentDasaText = jsonObj.getString(TAG_Current_Vimshottari_Dasa);
                    String manglikText = jsonObj.getString(TAG_Manglik);
                    String sadeSatiText = jsonObj.getString(TAG_Currently_Under_SadeSati);
                    String urlImg = jsonObj.getString(TAG_image);

                    details[0] = ascendentText;
                    details[1] = ascendentLordText;
                    details[2] = moonSignText;
                    details[3] = moonSignLordText;
                    details[4] = birthStarText;
                    details[5] = birthStarLordText;
                    details[6] = luckyGemText;
                    details[7] = luckyNoText;
                    details[8] = luckyDayText;
                    details[9] = luckyColorText;
                    details[10] = sunSignText;
                    details[11] = currentDasaText;
                    details[12] = manglikText;
                    details[13] = sadeSatiText;
                    details[14] = urlImg;

                    // A joined copy of the values, used only for the log.
                    kundali = ascendentText+"  \n  "+ascendentLordText+"  \n  "+moonSignText+"  \n  "+moonSignLordText+"  \n  "+birthStarText+"  \n  "+birthStarLordText+"  \n  "+luckyGemText+"  \n  "+luckyNoText+"  \n  "+luckyDayText+"  \n  "+luckyColorText+"  \n  "+sunSignText+"  \n  "+currentDasaText+"  \n  "+manglikText+"  \n  "+sadeSatiText+"  \n  "+urlImg;

                    Log.e("kundli_info", kundali);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The same result comes back whether or not parsing succeeded; the caller reads
            // details instead.
            return "unsuccessful";
        }
    }
}
