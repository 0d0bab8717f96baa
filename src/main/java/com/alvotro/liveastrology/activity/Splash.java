/*
 * Acts as the launch screen: with a connection it asks a server for the current version code and
 * compares it with the installed package's versionCode; without one it goes straight to
 * MainActivity. The version callback waits SPLASH_DISPLAY_LENGHT ms and then either shows an
 * update dialog that cannot be cancelled or moves on to PhoneNumberActivity or MainActivity. The
 * PhoneNumberActivity route is taken only when the time zone check is true and the stored
 * isFirstRun flag is true. A failed request shows a toast and goes to MainActivity.
 */
package com.alvotro.liveastrology.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alvotro.liveastrology.R;
import com.alvotro.liveastrology.adapter.AstrologerAdapter;
import com.alvotro.liveastrology.utils.DBHandler;
import com.alvotro.liveastrology.utils.InternetConnectionCheck;
import com.alvotro.liveastrology.utils.MySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import phonenumberui.PhoneNumberActivity;

public class Splash extends AppCompatActivity {

    /**
     * Holds the result of isUpdateNeeded and decides, after the delay, between the update dialog
     * and normal navigation.
     */
    public boolean newVersionAvailable = false;
    /**
     * Starts as false. isUpdateNeeded returns this field, so it becomes true only when a nonzero
     * server version is compared successfully and is newer.
     */
    public boolean updateNeeded = false;
    /**
     * Set in onCreate before the version request, so it is ready when the delayed runnable reads
     * it.
     */
    public boolean istTimeZone = false;
    public DBHandler db;
    /**
     * Boxed Boolean, assigned only on the connected path. The delayed runnable reads it only after
     * istTimeZone is true, because && short-circuits.
     */
    public Boolean firstRun;

    /**
     * Asks the server for the current version code. Navigation happens from the success callback,
     * after a delay of SPLASH_DISPLAY_LENGHT, or at once from the error callback.
     */
    public void appUpdate() {

        // The response must carry "currentVersion" as a string holding an integer.
        final String versionUrl = "https://www.company.example/mobileAPI/check_app_version.php";

        JsonObjectRequest updateRequester = new JsonObjectRequest(Request.Method.GET, versionUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Response", "onResponse: $$$$$$$$$$$$$$$$$$$$$$$$$$" + response.toString());
                        try {
                            // A missing "currentVersion" key throws JSONException, which jumps to
                            // the catch below and skips the delayed navigation.
                            int serverVersionCode = Integer.parseInt(response.getString("currentVersion"));
                            Log.d("serverVersionCode", "serverVersionCode" + serverVersionCode);
                            newVersionAvailable = isUpdateNeeded(getApplication(), serverVersionCode);
                            // Volley delivers this callback on the main thread, so the Handler
                            // posts the runnable back to that thread after 300 ms.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent;
                                    // This method will be executed once the timer is over
                                    if (newVersionAvailable) {

                                        // setCancelable(false) leaves the Update button as the
                                        // only way out: it opens the store page and finishes this
                                        // activity.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(Splash.this);
                                        builder.setTitle("App Update Notification")
                                                .setMessage("New version of this app is present on Playstore! Kindly update now.")
                                                .setCancelable(false)
                                                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                                        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.alvotro.liveastrology"));
                                                        startActivity(i);
                                                        dialog.dismiss();
                                                        finish();
                                                    }
                                                });
                                        AlertDialog alert = builder.create();
                                        // Show the alert dialog box
                                        alert.show();

                                    } else {

                                        // On this route the cache is cleared through
                                        // AstrologerAdapter.deleteCache before PhoneNumberActivity
                                        // starts; every other case opens MainActivity.
                                        if (istTimeZone && firstRun) {
                                            AstrologerAdapter.deleteCache(getApplicationContext());
                                            intent = new Intent(Splash.this, PhoneNumberActivity.class);
                                        } else {
                                            intent = new Intent(Splash.this, MainActivity.class);
                                        }

                                        startActivity(intent);

                                        finish();
                                    }
                                }
                            }, SPLASH_DISPLAY_LENGHT);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // On a version-check failure a toast is shown and the app goes on to MainActivity,
                // as it does without a connection.
                Toast.makeText(getApplicationContext(),
                        "Opps! Please Try Again", Toast.LENGTH_LONG).show();
                // Moves on as if there were no update, so a failed version check never blocks the
                // user.
                startActivity(new Intent(Splash.this, MainActivity.class));
                finish();

                if (volleyError instanceof NetworkError) {
                    Log.d("fgh", "userLogin: " + volleyError);
                } else if (volleyError instanceof ServerError) {
                    Log.d("fgh", "userLogin: " + volleyError);
                } else if (volleyError instanceof AuthFailureError) {
                    Log.d("fgh", "userLogin: " + volleyError);
                } else if (volleyError instanceof ParseError) {
                    Log.d("fgh", "userLogin: " + volleyError);
                } else if (volleyError instanceof NoConnectionError) {
                    Log.d("fgh", "userLogin: " + volleyError);
                } else if (volleyError instanceof TimeoutError) {
                    Log.d("fgh", "userLogin: " + volleyError);
                }
            }
        }) {
            // Adds a JSON Content-Type header to the GET request, which sends no body.
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> mHeaders = new HashMap<String, String>();

                // add headers <key,value>
                mHeaders.put("Content-Type", "application/json");

                return mHeaders;
            }

        };

        // Queued on the shared request queue; onCreate returns before any callback runs.
        MySingleton.getInstance(this).addToRequest(updateRequester);

    }

    /**
     * Returns true when the installed versionCode is below serverVersionCode. For example,
     * installed 12 against server 15 gives true, and against server 12 gives false. A server value
     * of 0 or a failed package lookup returns updateNeeded unchanged.
     */
    public boolean isUpdateNeeded(Context context, int serverVersionCode) {


        try {
            PackageInfo pinfo = null;

            try {
                // Looks up this app's own package with no extra flags, which is enough to read
                // versionCode.
                pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // If the package lookup failed, pinfo is null. The resulting exception is caught
            // below, and the previous updateNeeded value (false on a fresh instance) is returned.
            int versionNumber = pinfo.versionCode;
            Log.d("versionCode", "versionCode" + versionNumber);

            // A server version of 0 skips the comparison, leaving updateNeeded at its previous
            // value (false on a fresh instance).
            if (serverVersionCode != 0) {

                // An equal or higher installed version counts as up to date, so only a strictly
                // newer server version triggers the dialog.
                if (versionNumber < serverVersionCode) {
                    updateNeeded = true;
                    Log.d("", "isUpdateNeeded:  App Not updated." + versionNumber + " =================== " + serverVersionCode);
                } else {
                    updateNeeded = false;
                    Log.d("", "isUpdateNeeded:  App updated " + versionNumber + "& 2 = " + serverVersionCode);
                }

            }
        } catch (Exception e) {
            Log.d("", "isUpdateNeeded: " + e);
        }

        return updateNeeded;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // Computed before the connectivity branch, though only the connected path uses it.
        istTimeZone = AstrologerAdapter.isISTTimeZone();
        boolean haveInternetConnection = InternetConnectionCheck.haveNetworkConnection(this);

        if (haveInternetConnection) {
            //Here we are getting isFirstRun key from shared preference and checking if it is first run or not
            SharedPreferences pref = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
            // If the key has never been stored, the default true makes this count as a first run.
            firstRun = pref.getBoolean("isFirstRun", true);
            // All navigation on the connected path now happens from the request callbacks.
            appUpdate();
        } else {
            Toast.makeText(this, "No Internet.Please try again later!", Toast.LENGTH_SHORT).show();
            // With no connection, this goes straight to MainActivity without the version check.
            startActivity(new Intent(Splash.this, MainActivity.class));
            finish();
        }

    }

    //This variable is used as the duration for waiting time in milli seconds before
    //executing next activity
    public final int SPLASH_DISPLAY_LENGHT = 300;

    /**
     * Builds a notification with the app icon and messageBody as expanding big text and posts it
     * under id 0, so a later post with the same id replaces it.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT makes this PendingIntent usable only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification notification = new Notification.Builder(this)
                .setContentTitle("Company.example")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setStyle(new Notification.BigTextStyle()
                        .bigText(messageBody))
                .build();
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 keeps only one such notification on screen at a time.
        notificationManager.notify(0, notification);
    }
}
