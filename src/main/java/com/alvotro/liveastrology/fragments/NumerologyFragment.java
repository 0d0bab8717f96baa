/*
 * Fetches and shows a numerology reading for the profile stored on the device. onCreateView reads
 * name, birth date and birth time from the "profile" preferences, builds a GET query and calls
 * downloadText. downloadText shows a progress dialog and reads the whole response on a new thread
 * into the static responseText, then posts message 2 to messageHandler. The handler dismisses the
 * dialog, strips a fixed heading and style block, keeps the text after the first "Numerology" and
 * loads it into the WebView. A back key press on the fragment's view removes the fragment.
 */
package com.alvotro.liveastrology.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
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
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.logging.LogRecord;

public class NumerologyFragment extends Fragment
{

    /**
     * Shared by the download thread and messageHandler: reset to "" when a download starts, grown
     * chunk by chunk, and set to null on failure. Being static, one value serves every instance.
     */
    public static String responseText;
    public ProgressDialog pd;
    public WebView webView;


    public NumerologyFragment() {
    }

    // declaring handler for message
    public Handler messageHandler = new Handler() {
        // Only what == 2 does work, and the download thread posts it on success and failure alike.
        // The handler runs on the thread that constructed the fragment, so the dialog and WebView
        // are touched there, not on the download thread.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    break;
                // download finished: clean up the response and show it
                case 2:

                    try {

                        pd.dismiss();

                        // Each replacement needs an exact character match, so a heading or style
                        // block that differs at all stays in. A null responseText from a failed
                        // download throws here into the catch below.
                        String fetchedText = responseText.replace(
                                "Acme Media : Astrology Analysis", "")
                                .replace(
                                        "A {color:blue;}"
                                                + "A:link {color:#d90000;text-decoration:none;font-weight:bold}"
                                                + "A:visited {color:#d90000;text-decoration:none;font-weight:bold}"
                                                + "A:active {color:#d90000;text-decoration:none;font-weight:bold}"
                                                + "A:hover {text-decoration:underline;font-weight:bold}"
                                                + "BODY{"
                                                + "    SCROLLBAR-FACE-COLOR: white;"
                                                + "    SCROLLBAR-HIGHLIGHT-COLOR: black;"
                                                + "    SCROLLBAR-SHADOW-COLOR: black;"
                                                + "    SCROLLBAR-3DLIGHT-COLOR: white;"
                                                + "    SCROLLBAR-ARROW-COLOR: red;"
                                                + "    SCROLLBAR-TRACK-COLOR:  #fafafa;"
                                                + "    SCROLLBAR-DARKSHADOW-COLOR:  #fafafa;"
                                                + "    SCROLLBAR-BASE-COLOR:#9aadba;" + "}", "");

                        // split[1] is the text between the first and second "Numerology", or to
                        // the end if there is only one: "Head Numerology Body Numerology Tail"
                        // gives " Body ". With no occurrence, split[1] throws into the catch.
                        final String[] split = fetchedText.split("Numerology");


                        WebSettings webSettings = webView.getSettings();

                        webSettings.setJavaScriptEnabled(true);

                        String text = split[1];
                        // The text is wrapped in an html/body pair here and again by String.format
                        // below, giving a nested document with a justified outer body.
                        text = "<html><body>" + text.trim() + "</body></html>";
                        webView.loadDataWithBaseURL(null, String.format("<html><body style=\"text-align:justify\"> %s </body></Html>", text), "text/html", "UTF-8", null);

                        Log.e("Fetchec text", fetchedText);

                    } catch (Exception e) {
                        Log.e("Message Handler",
                                "through Exception");
                        Toast.makeText(webView.getContext(), "Opps! Please Try Again", Toast.LENGTH_LONG).show();
                    }

                    break;

            }
        }

        public void close() {
        }

        public void flush() {
        }

        public void publish(LogRecord record) {
        }
    };

    /**
     * Form-encodes as UTF-8, so "10/05/1990" becomes "10%2F05%2F1990" and spaces become "+".
     * String.valueOf turns a null preference into the text "null".
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Returns the body of a redirect-following GET only for HTTP 200; any other status, a non-HTTP
     * URL or any exception gives null after logging, so callers must expect null.
     */
    public static InputStream openHttpConnection(String urlString) {
        InputStream in = null;

        try {
            URL url = new URL(urlString);
            URLConnection conn = url.openConnection();

            if (!(conn instanceof HttpURLConnection))
                throw new IOException("URL is not an Http URL");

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
            Log.d(responseText, "androidtext:Exception");
        } catch (IOException e) {
            Log.d(responseText, "androidtext:Exception");
            e.printStackTrace();
        } catch (Exception ex) {
            Log.d(responseText, "androidtext:Exception");
        }

        return in;
    }

    /**
     * The dialog is shown on the calling thread and the network read runs on a new thread, since
     * Android rejects network calls on the main thread.
     */
    private void downloadText(final String urlString) {

        pd = ProgressDialog.show(getActivity(), "", "loading data");
        Log.e("loading data", "progress bar");
        Thread thread = new Thread() {
            public void run() {

                Message msg = Message.obtain();
                msg.what = 2;

                try {

                    InputStream in = openHttpConnection(urlString);
                    // A null stream from openHttpConnection makes this throw, which lands in the
                    // catch and marks the download failed.
                    InputStreamReader reader = new InputStreamReader(in);

                    responseText = "";
                    char[] buffer = new char[2000];
                    // Reads up to 2000 characters per call and appends them until read returns -1
                    // at end of stream; a 4500-character body might arrive as 2000, 2000 and 500.
                    while (true) {
                        int n = reader.read(buffer);
                        if (n <= 0)
                            break;
                        // Then make a String object with that data
                        String s = String.copyValueOf(buffer, 0, n);
                        responseText += s;
                        buffer = new char[2000];
                    }

                    Bundle b = new Bundle();

                    b.putString("text", responseText.trim());
                    msg.setData(b);
                    in.close();
                } catch (Exception e) {
                    Log.d(responseText, "androidtext:Exception");
                    // Null tells the handler the download failed: its first replace throws and the
                    // retry toast appears.
                    responseText = null;
                }

                messageHandler.sendMessage(msg);
            }
        };

        thread.start();
    }


    /**
     * The root view takes focus so its key listener receives keys. Only a back key down is
     * consumed, removing this fragment; other keys return false and continue normal dispatch.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                if( (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK) )
                {
                    getFragmentManager().beginTransaction().remove(NumerologyFragment.this).commit();

                    return true;
                }
                else
                {
                    return false;
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_one, container, false);

        webView = (WebView) view.findViewById(R.id.faq_webView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultFontSize(13);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);

        SharedPreferences prefs = getActivity().getSharedPreferences("profile", Activity.MODE_PRIVATE);

        String name = prefs.getString("name", null);
        String DOB = prefs.getString("DOB", null);
        String TOB = prefs.getString("TOB", null);
        // The profile must already hold TOB, since replace runs without a null check. "07:30 PM"
        // becomes "07:30": the AM/PM marker is dropped, not converted to 24-hour time.
        TOB = TOB.replace(" PM","");
        TOB = TOB.replace(" AM","");

        String numerologyUrl = "http://horoscope.example/numerology.aspx?" +
                "name=" +
                encodeQueryValue(name) +
                "&dob=" +
                encodeQueryValue(DOB) +
                "&time="+
                encodeQueryValue(TOB)+
                "&country=india&city=delhi";

        downloadText(numerologyUrl);

        Log.e("Numeroligical url", numerologyUrl);
        return view;
    }
}
