/*
 * Fetches a Sadesati analysis page for the saved profile and shows part of it in a WebView.
 * onCreateView builds the query from the stored name, birth date and birth time and calls
 * downloadText. downloadText reads the page on a worker thread into the static analysisText and
 * then posts message 2 to messageHandler. The handler runs on the thread the fragment was created
 * on, usually the main thread. It dismisses the progress dialog, removes a title and a CSS block,
 * and keeps the text after "Sadesati Detail". Any failure along the way ends in a toast.
 */
package com.alvotro.liveastrology.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.alvotro.liveastrology.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.LogRecord;

public class SadesatiFragment extends Fragment {

    public WebView webView;
    /**
     * Written by the download thread and read by the handler. It is set to null when the download
     * fails, which makes the handler's first replace throw into its catch.
     */
    public static String analysisText;
    public ProgressDialog pd;


    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. Only
     * message 2 does any work.
     */
    public Handler messageHandler = new Handler() {
        public void publish(LogRecord record) {

        }

        public void flush() {

        }

        public void close() {

        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    break;

                case 2:
                    try {
                        // The dialog is dismissed first, so it closes even when the parsing below
                        // fails.
                        pd.dismiss();
                        String finalText = analysisText.replace("World Phone India : Astrology Analysis", "").replace("A {color:blue;}A:link {color:#d90000;text-decoration:none;font-weight:bold}A:visited {color:#d90000;text-decoration:none;font-weight:bold}A:active {color:#d90000;text-decoration:none;font-weight:bold}A:hover {text-decoration:underline;font-weight:bold}BODY{    SCROLLBAR-FACE-COLOR: white;    SCROLLBAR-HIGHLIGHT-COLOR: black;    SCROLLBAR-SHADOW-COLOR: black;    SCROLLBAR-3DLIGHT-COLOR: white;    SCROLLBAR-ARROW-COLOR: red;    SCROLLBAR-TRACK-COLOR:  #fafafa;    SCROLLBAR-DARKSHADOW-COLOR:  #fafafa;    SCROLLBAR-BASE-COLOR:#9aadba;}", "");
                        Log.e("coming Text", finalText);
                        // Keeps only the text after the first "Sadesati Detail": "head Sadesati
                        // Detail body" becomes "body". If the marker is missing, index 1 throws
                        // and the catch shows the toast.
                        String RawText = finalText.split("Sadesati Detail")[1].trim();
                        // JavaScript is turned off before the server text is loaded.
                        webView.getSettings().setJavaScriptEnabled(false);
                        String data = "<html><body>" + RawText.trim() + "</body></html>";
                        // A null base URL loads the text as a standalone document, wrapped a
                        // second time in a justified body.
                        webView.loadDataWithBaseURL(null, String.format("<html><body style=\"text-align:justify\"> %s </body></Html>", data), "text/html",
                                "UTF-8", null);
                        Log.e("Fetchec text", finalText);
                    } catch (Exception e) {
                        Log.e("Message Handler", "through Exception");
                        Toast.makeText(webView.getContext(), "Opps! Please Try Again", Toast.LENGTH_LONG).show();
                    }
                    break;

            }
        }
    };

    /**
     * Shows a blocking progress dialog, then reads the whole response on a new thread. The handler
     * receives message 2 whether or not the read succeeded.
     */
    private void downloadText(final String url) {

        pd = ProgressDialog.show(getActivity(), "", "loading data");
        Log.e("loading data", "progress bar");
        Thread thread = new Thread() {
            public void run() {
                Message msg = Message.obtain();
                msg.what = 2;
                try {
                    // openHttpConnection can return null, and the reader constructor then throws a
                    // NullPointerException into the catch below.
                    InputStream is = openHttpConnection(url);
                    InputStreamReader ir = new InputStreamReader(is);
                    analysisText = "";
                    // Reads in chunks of up to 2000 chars and appends each one; read returns -1 at
                    // end of stream, which ends the loop.
                    char[] inputBuffer = new char[2000];
                    int charRead;
                    while ((charRead = ir.read(inputBuffer)) > 0) {
                        String tmpstr = String.copyValueOf(inputBuffer, 0, charRead);
                        analysisText += tmpstr;
                        inputBuffer = new char[2000];
                    }
                    Bundle b = new Bundle();
                    b.putString("text", analysisText.trim());
                    msg.setData(b);
                    is.close();

                } catch (Exception e) {
                    Log.d(analysisText, "androidtext:Exception");
                    // Null tells the handler that the download failed.
                    analysisText = null;
                }
                // Sending the message moves the UI work onto the handler's thread, because the
                // WebView and the dialog cannot be touched from this worker thread.
                messageHandler.sendMessage(msg);
            }
        };
        thread.start();
    }

    /**
     * Opens a GET connection and returns its body stream only for HTTP 200. Any other status, a
     * non-HTTP URL or any exception returns null instead of throwing.
     */
    public static InputStream openHttpConnection(String urlString) {
        InputStream in = null;
        try {
            URL url = new URL(urlString);
            URLConnection conn = url.openConnection();
            if (!(conn instanceof HttpURLConnection)) {
                throw new IOException("URL is not an Http URL");
            }
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setAllowUserInteraction(false);
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            int resCode = httpConn.getResponseCode();
            if (resCode == HttpURLConnection.HTTP_OK) {
                in = httpConn.getInputStream();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.d(analysisText, "androidtext:Exception");
        } catch (IOException e) {
            Log.d(analysisText, "androidtext:Exception");
            e.printStackTrace();
        } catch (Exception ex) {
            Log.d(analysisText, "androidtext:Exception");
        }
        return in;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View myFragmentView = inflater.inflate(R.layout.fragment_one, container, false);

        webView = (WebView) myFragmentView.findViewById(R.id.faq_webView);

        WebSettings settings = webView.getSettings();
        // The WebView shows text at a default font size of 13 with normal text scaling.
        settings.setDefaultFontSize(13);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        Activity activity = getActivity();
        SharedPreferences sharedPreferences = activity.getSharedPreferences("profile", Context.MODE_PRIVATE);

        String name = sharedPreferences.getString("name", null);
        String dob = sharedPreferences.getString("DOB", null);
        String tob = sharedPreferences.getString("TOB", null);
        // The AM/PM suffix is removed from the birth time, so "07:30 PM" is sent as "07:30". TOB
        // must be stored, or replace throws.
        tob = tob.replace(" PM", "");
        tob = tob.replace(" AM", "");
        // Each profile value is URL-encoded; the country and city are always india and delhi.
        String str_url = "http://horoscope.company.example/sadhesati_analysis.aspx?name=" + Uri.encode(name) + "&dob=" + Uri.encode(dob) + "&time=" + Uri.encode(tob) + "&country=india&city=delhi";

        // The download runs each time the view is created, so recreating the view fetches the page
        // again.
        downloadText(str_url);
        Log.e("Numeroligical url", "http://horoscope.company.example/sadhesati_analysis.aspx?name=" + name + "&dob=" + dob + "&time="
                + tob + "&country=india&city=delhi");

        return myFragmentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Focus is required so the key listener below receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Only removes this fragment; unlike ReportInner, it does not also pop the
                        // back stack.
                        getFragmentManager().beginTransaction().remove(SadesatiFragment.this).commit();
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
}
