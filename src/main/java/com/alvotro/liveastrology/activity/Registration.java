/*
 * An Android activity that edits a user's birth profile: names, email, phone, place, date and time
 * of birth, address, gender and language. onCreate fills the form from the "profile"
 * SharedPreferences, with the phone falling back to the database user's msisdn. The date picker
 * sets the date label and the rashi fields, and the time picker sets the time label and
 * timeOfBirth. Submit runs updateSharedPref, which writes the preferences and adds a Users row
 * through DBHandler, then closes the activity. Other methods send the saved profile, or an OTP by
 * email or SMS, in the background and report back through toasts.
 */
package com.alvotro.liveastrology.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TimePicker;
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
import com.android.volley.toolbox.StringRequest;
import com.creativityapps.gmailbackgroundlibrary.BackgroundMail;
import com.alvotro.liveastrology.R;
import com.alvotro.liveastrology.utils.DBHandler;
import com.alvotro.liveastrology.utils.MySingleton;
import com.alvotro.liveastrology.utils.Users;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Registration extends AppCompatActivity {

    public Spinner languageSpinner, genderSpinner;
    /**
     * Order matters: the selected index is stored as "languagePosition", and registrationNew reads
     * that number back rather than the name.
     */
    public String[] languages = {"Hindi", "English", "Tamil", "Bengali", "Kannada", "Marathi", "Gujrati", "Telugu", "Malayalam", "Punjabi"};
    /**
     * The selected index is saved as "genderPosition" and restores the selection in onCreate, so
     * reordering entries changes what old saves point to.
     */
    public String[] genders = {"Male", "Female","Other"};
    public EditText firstNameEditText, lastNameEditText, emailEditText, phoneEditText, placeOfBirthEditText, addressEditText;
    public Button submitButton, timeOfBirthButton, dateOfBirthButton;
    /**
     * Assigned in onCreate after the click listeners are set; the date button reads it only when
     * clicked.
     */
    public DatePickerDialog.OnDateSetListener date;
    /**
     * Starts at the current date and keeps the last picked date, which is where the date picker
     * opens next time.
     */
    public Calendar calendar;
    public ImageView closeImageView;
    public DBHandler dbHandler;

    /**
     * Both start at 0, so the first time picker opens at 12:00 AM; after that it opens at the last
     * chosen time.
     */
    public int hour, minute;
    /**
     * A 24-hour "H:mm" string set only by updateTime; updateSharedPref saves the button text
     * instead.
     */
    public String timeOfBirth;
    /**
     * Stays null until a date is picked in this session; updateSharedPref writes "Rashi" only when
     * it is non-null, so an earlier saved value survives a submit without a new date.
     */
    public String rashi = null, rashiNumber = null;
    /**
     * Created on submit and dismissed by updateSharedPref or by the network error handlers.
     */
    public ProgressDialog progressDialog;

    /**
     * Needs dbHandler to be set first, because the phone field is filled from the stored user.
     */
    private void initViews() {
        firstNameEditText = (EditText) findViewById(R.id.first_name_et);
        lastNameEditText = (EditText) findViewById(R.id.last_name_et);
        emailEditText = (EditText) findViewById(R.id.email_et);
        phoneEditText = (EditText) findViewById(R.id.phone_et);
        placeOfBirthEditText = (EditText) findViewById(R.id.place_of_birth_et);
        submitButton = (Button) findViewById(R.id.submit_bt);
        timeOfBirthButton = (Button) findViewById(R.id.tob_bt);
        dateOfBirthButton = (Button) findViewById(R.id.dob_bt);
        languageSpinner = (Spinner) findViewById(R.id.spinerlang);
        genderSpinner = (Spinner) findViewById(R.id.spinnergender);
        addressEditText = (EditText) findViewById(R.id.address_et);
        closeImageView = (ImageView) findViewById(R.id.close);
        Users user = dbHandler.getUser();
        phoneEditText.setText(user.getMsisdn());
    }

    /**
     * Null gives false; otherwise the whole text must match Android's email pattern, not just part
     * of it.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    private void updateButton() {
        dateOfBirthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens on the calendar's current fields; the saved DOB label is not parsed back,
                // so after a restart it opens at today.
                new DatePickerDialog(Registration.this, date, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        timeOfBirthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The false flag selects the 12-hour picker, matching the AM/PM label that
                // updateTime writes.
                new TimePickerDialog(Registration.this, timePickerListener, hour, minute, false).show();
            }
        });
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        // Must come before initViews, which reads the user from this handler.
        dbHandler = new DBHandler(Registration.this);
        initViews();
        SharedPreferences sharedPreferences = getSharedPreferences("profile", Context.MODE_PRIVATE);
        firstNameEditText.setText(sharedPreferences.getString("firstName", null));
        lastNameEditText.setText(sharedPreferences.getString("lastName", null));
        emailEditText.setText(sharedPreferences.getString("email", null));
        // Overrides the number that initViews filled from the database, unless no phone was saved,
        // in which case that number stays.
        phoneEditText.setText(sharedPreferences.getString("phone", phoneEditText.getText().toString()));
        placeOfBirthEditText.setText(sharedPreferences.getString("pob", null));
        // The label is replaced only when a date was saved; otherwise the layout's own text stays.
        if (sharedPreferences.getString("DOB", null) != null) {
            dateOfBirthButton.setText(sharedPreferences.getString("DOB", null));
        }
        if (sharedPreferences.getString("TOBNEW", null) != null) {
            timeOfBirthButton.setText(sharedPreferences.getString("TOBNEW", null));
        }
        addressEditText.setText(sharedPreferences.getString("address", null));

        // Adapters must be set before the saved selections, setting an adapter resets the selection
        updateSpinner();
        // With nothing saved, position 0 selects "Male" and "Hindi".
        genderSpinner.setSelection(sharedPreferences.getInt("genderPosition", 0));
        languageSpinner.setSelection(sharedPreferences.getInt("languagePosition", 0));
        updateButton();
        // Assigned after updateButton, which works because the button handlers read calendar and
        // date only when tapped.
        calendar = Calendar.getInstance();
        date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel_dob();

            }

        };

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog must exist before updateSharedPref runs, because that method
                // dismisses it.
                progressDialog = new ProgressDialog(Registration.this);
                progressDialog.setMessage("Loading...");
                progressDialog.show();
                updateSharedPref();
                finish();
            }
        });
    }

    /**
     * Writes the picked date as "dd/MM/yyyy" on the button and sets the rashi fields from the
     * month and day.
     */
    private void updateLabel_dob() {

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

        dateOfBirthButton.setText(sdf.format(calendar.getTime()));

        // Calendar.MONTH is zero-based, the checks below use 1..12
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DATE);
        String rashi = "", rashiNumber = "";
        // Since && binds tighter than ||, each later test reads as "any day of the earlier month,
        // or the later month up to a day"; for 25 February the second test fails and the third
        // matches on month 2, giving Pisces.
        if ((month == 1 && date <= 20) || (month == 12 && date >= 22)) {

            rashi = "Capricorn";
            rashiNumber = "10";
        } else if ((month == 1 || month == 2 && date <= 19)) {

            rashi = "Aquarius";
            rashiNumber = "11";
        } else if ((month == 2 || month == 3 && date <= 20)) {

            rashi = "Pisces";
            rashiNumber = "12";
        } else if ((month == 3 || month == 4 && date <= 19)) {

            rashi = "Aries";
            rashiNumber = "1";
        } else if ((month == 4 || month == 5 && date <= 21)) {

            rashi = "Taurus";
            rashiNumber = "2";
        } else if ((month == 5 || month == 6 && date <= 21)) {
            rashi = "Gemini";
            Log.e("mystar",rashi);
            rashiNumber = "3";
        } else if ((month == 6 || month == 7 && date <= 23)) {

            rashi = "Cancer";
            rashiNumber = "4";
        } else if ((month == 7 || month == 8 && date <= 23)) {

            rashi = "Leo";
            rashiNumber = "5";
        } else if ((month == 8 || month == 9 && date <= 23)) {

            rashi = "Virgo";
            rashiNumber = "6";
        } else if ((month == 9 || month == 10 && date <= 23)) {

            rashi = "Libra";
            rashiNumber = "7";
        } else if ((month == 10 || month == 11 && date <= 22)) {

            rashi = "Scorpio";
            rashiNumber = "8";
        } else if ((month == 11 || month == 12)) {

            rashi = "Sagittarius";
            rashiNumber = "9";
        }

        // The locals shadow these fields, so both are copied out here; only this step makes them
        // visible to updateSharedPref.
        this.rashi = rashi;
        this.rashiNumber = rashiNumber;

    }

    /**
     * Reads every form field and writes them to "profile" in a single commit, adds a Users row to
     * the database, and closes the progress dialog.
     */
    private void updateSharedPref() {
        String address = addressEditText.getText().toString();
        // Removes whitespace at the ends only, so "12 Main St" is stored as typed.
        address = address.trim();
        SharedPreferences sharedPreferences = getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // "name" joins the two parts with a comma, while the database row at the end joins them
        // with a space.
        editor.putString("name", firstNameEditText.getText().toString() + "," + lastNameEditText.getText().toString());
        editor.putString("firstName", firstNameEditText.getText().toString());
        editor.putString("lastName", lastNameEditText.getText().toString());
        editor.putString("email", emailEditText.getText().toString());
        editor.putString("phone", phoneEditText.getText().toString());
        editor.putString("pob", placeOfBirthEditText.getText().toString());
        // Stores both the display string and its index; the index is what onCreate uses to restore
        // the spinner.
        editor.putString("gender", genders[genderSpinner.getSelectedItemPosition()]);
        editor.putInt("genderPosition", genderSpinner.getSelectedItemPosition());
        editor.putString("language", languages[languageSpinner.getSelectedItemPosition()]);
        editor.putInt("languagePosition", languageSpinner.getSelectedItemPosition());
        editor.putString("DOB", dateOfBirthButton.getText().toString());
        // Removes all whitespace, so "1:05 PM" is stored as "1:05PM".
        editor.putString("TOB", timeOfBirthButton.getText().toString().replaceAll("\\s", ""));
        // Keeps the label exactly as shown, so onCreate can put it back on the button.
        editor.putString("TOBNEW", timeOfBirthButton.getText().toString());
        editor.putString("address", address);
        Users users = new Users();
        // Only name, dob and email go into the database row; the other fields live in preferences
        // only.
        users.setName(firstNameEditText.getText() + " " + lastNameEditText.getText());
        users.setDob(dateOfBirthButton.getText().toString());
        users.setEmail(emailEditText.getText().toString());
        dbHandler.addUsers(users);
        if (rashi != null) {
            editor.putString("Rashi", rashi);
            editor.putString("RashiNumber", rashiNumber);
        }
        // commit writes synchronously, so the values are saved before the submit handler calls
        // finish.
        editor.commit();
        progressDialog.dismiss();
    }

    private void updateSpinner() {
        ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, languages);
        languageSpinner.setAdapter(languageAdapter);

        ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, genders);
        genderSpinner.setAdapter(genderAdapter);
    }

    public TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
            hour = selectedHour;
            minute = selectedMinute;
            updateTime(hour, minute);
        }
    };

    /**
     * Builds a 12-hour label for the button, such as 13 and 5 giving "1:05 PM", and stores the
     * 24-hour form in timeOfBirth.
     */
    private void updateTime(int hours, int mins) {

        String timeSet = "";
        // Hour 0 becomes "12 AM" and hour 12 stays "12 PM"; for example 0:07 shows as "12:07 AM".
        if (hours > 12) {
            hours -= 12;
            timeSet = "PM";
        } else if (hours == 0) {
            hours += 12;
            timeSet = "AM";
        } else if (hours == 12) {
            timeSet = "PM";
        } else {
            timeSet = "AM";
        }

        String minutes = "";
        // Pads single-digit minutes, so 5 becomes "05".
        if (mins < 10)
            minutes = "0" + mins;
        else
            minutes = String.valueOf(mins);

        // Append in a StringBuilder
        String aTime = new StringBuilder().append(hours).append(':')
                .append(minutes).append(" ").append(timeSet).toString();

        Log.d("updateTime", "updateTime: +++++++++++++++" + aTime);

        if ("PM".equals(timeSet)) {

            // Adds 12 back for PM, so 13:30 gives "13:30"; the 12 o'clock hours give noon "12:00"
            // and midnight "0:00".
            timeOfBirth = (hours % 12 + 12) + ":" + minutes;
        } else {
            timeOfBirth = hours % 12 + ":" + minutes;

        }
        Log.d("updateTime", "updateTime: +++++++++++++++" + timeOfBirth);
        timeOfBirthButton.setText(aTime);


    }

    /**
     * Returns null when READ_PHONE_STATE has not been granted; otherwise returns
     * TelephonyManager's device id.
     */
    public String getIMEI() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return telephonyManager.getDeviceId();
    }

    /**
     * Reads the saved profile and queues a JSON POST through the shared Volley queue in
     * MySingleton.
     */
    public void registrationNew() {

        SharedPreferences sharedPreferences = getSharedPreferences("profile", Context.MODE_PRIVATE);
        final String name = sharedPreferences.getString("name", null);
        String email = sharedPreferences.getString("email", null);
        String phone = sharedPreferences.getString("phone", null);
        String pob = sharedPreferences.getString("pob", null);
        String dob = sharedPreferences.getString("DOB", null);
        String tob = sharedPreferences.getString("TOB", null);
        String language = String.valueOf(sharedPreferences.getInt("languagePosition", 0));
        String country = sharedPreferences.getString("country", "");
        String fcmId = sharedPreferences.getString("fcmId", "");

        // "name" is written only by updateSharedPref, so nothing is sent before a first submit.
        if (name != null) {

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "", null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // On any failure it closes the dialog, shows a toast and finishes the activity
                    // before logging; every error type logs the same line under the same tag.
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Opps! Please Try Again", Toast.LENGTH_LONG).show();
                    finish();

                    if (error instanceof NetworkError) {
                        Log.d("fgh", "userLogin: " + error);
                    } else if (error instanceof ServerError) {
                        Log.d("fgh", "userLogin: " + error);
                    } else if (error instanceof AuthFailureError) {
                        Log.d("fgh", "userLogin: " + error);
                    } else if (error instanceof ParseError) {
                        Log.d("fgh", "userLogin: " + error);
                    } else if (error instanceof NoConnectionError) {
                        Log.d("fgh", "userLogin: " + error);
                    } else if (error instanceof TimeoutError) {
                        Log.d("fgh", "userLogin: " + error);
                    }
                }
            }) {
                // Replaces Volley's default headers for this request with the one Content-Type
                // entry.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/json");
                    return params;
                }
            };
            MySingleton.getInstance(this).addToRequest(jsonObjectRequest);


        }
    }

    /**
     * Mails the OTP to the address currently in the email field, using the R.string.email_otp
     * template converted from HTML to plain text; only success shows a toast.
     */
    public void sendEmail(String otp) {

        BackgroundMail.newBuilder(Registration.this)
                .withUsername("sender@mail.example")
                .withPassword("YOUR_EMAIL_PASSWORD")
                .withMailto(emailEditText.getText().toString())
                .withType("text/plain")
                .withSubject("OTP for app.example")
                .withBody(String.valueOf(Html.fromHtml(getString(R.string.email_otp, otp))))
                .withOnSuccessCallback(new BackgroundMail.OnSuccessCallback() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(getApplicationContext(), "Otp sent on email successfully", Toast.LENGTH_SHORT).show();
                    }
                })
                .withOnFailCallback(new BackgroundMail.OnFailCallback() {
                    @Override
                    public void onFail() {
                    }
                })
                .send();
    }

    /**
     * The first argument fills the MobileNo query parameter and the second fills Message, inserted
     * by String.format as given; the GET is queued through MySingleton, and on failure it behaves
     * like registrationNew.
     */
    public void sendMessage(String otp, String message) {

        String finalMsg = String.format("https://smsapi.24x7sms.com/api_2.0/SendSMS.aspx?APIKEY=YOUR_API_KEY&MobileNo=%1$s,XXXXXXXXXX&SenderID=YOUR_SENDER_ID&Message=%2$s&ServiceName=TEMPLATE_BASED", otp, message);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, finalMsg,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Toast.makeText(getApplicationContext(), "Otp sent successfully", Toast.LENGTH_SHORT).show();
                        Log.d("SmsSendResponse", "onResponse: "+response.toString());
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Opps! Please Try Again", Toast.LENGTH_LONG).show();
                finish();

                if (error instanceof NetworkError) {
                    Log.d("fgh", "userLogin: " + error);
                } else if (error instanceof ServerError) {
                    Log.d("fgh", "userLogin: " + error);
                } else if (error instanceof AuthFailureError) {
                    Log.d("fgh", "userLogin: " + error);
                } else if (error instanceof ParseError) {
                    Log.d("fgh", "userLogin: " + error);
                } else if (error instanceof NoConnectionError) {
                    Log.d("fgh", "userLogin: " + error);
                } else if (error instanceof TimeoutError) {
                    Log.d("fgh", "userLogin: " + error);
                }
            }
        }) {
        };
        MySingleton.getInstance(this).addToRequest(stringRequest);

    }

}
