/*
 * Home screen that routes every button to another screen. onCreate marks the app as past its first
 * run and registers itself as the click listener of nine buttons. onClick starts an activity for
 * five of them and hands the other four to fragmentLoad. Readings go through the birth-details
 * check in fragmentLoad, while the video list skips it, and each loaded fragment replaces
 * main_content and is pushed on the back stack.
 */
package com.alvotro.liveastrology.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.alvotro.liveastrology.R;
import com.alvotro.liveastrology.fragments.ChannelRecyclerViewFragment;
import com.alvotro.liveastrology.fragments.HoroscopeFragment;
import com.alvotro.liveastrology.fragments.NumerologyFragment;
import com.alvotro.liveastrology.fragments.SadesatiFragment;

/**
 * Home screen: opens every screen of the app and hosts the kundali, numerology, sadesati and
 * video fragments in main_content.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Splash shows phone login only while this is still unset.
        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("isFirstRun", false).apply();
        // An id listed here needs a matching case in onClick, or its click is accepted and does
        // nothing.
        int[] buttons = {R.id.prediction_bt, R.id.report_bt, R.id.talk_bt, R.id.puja_bt, R.id.profile_bt,
                R.id.kundali_bt, R.id.numerology_bt, R.id.sadesati_bt, R.id.videos_bt};
        for (int button : buttons) {
            findViewById(button).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prediction_bt:
                startActivity(new Intent(this, Prediction.class));
                break;
            case R.id.report_bt:
                startActivity(new Intent(this, Report.class));
                break;
            case R.id.talk_bt:
                startActivity(new Intent(this, TalkToAstrologer.class));
                break;
            case R.id.puja_bt:
                startActivity(new Intent(this, OnlinePuja.class));
                break;
            case R.id.profile_bt:
                startActivity(new Intent(this, Registration.class));
                break;
            case R.id.kundali_bt:
                fragmentLoad(new HoroscopeFragment(), true);
                break;
            case R.id.numerology_bt:
                fragmentLoad(new NumerologyFragment(), true);
                break;
            case R.id.sadesati_bt:
                fragmentLoad(new SadesatiFragment(), true);
                break;
            case R.id.videos_bt:
                // The video list needs no birth details, so it is loaded even for an empty
                // profile.
                fragmentLoad(new ChannelRecyclerViewFragment(), false);
                break;
        }
    }

    /**
     * The readings need the saved birth date and time; without them the user is sent to
     * Registration as the checkout screens do.
     */
    public void fragmentLoad(Fragment fragment, boolean needsBirthDetails) {
        SharedPreferences profile = getSharedPreferences("profile", Context.MODE_PRIVATE);
        // Only a missing key fails the check: with DOB saved but no TOB the user goes to
        // Registration, while an empty saved string passes.
        if (needsBirthDetails && (profile.getString("DOB", null) == null || profile.getString("TOB", null) == null)) {
            Toast.makeText(this, "Please enter your personal details.", Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, Registration.class));
            // Returning here skips the transaction, so main_content keeps what it showed before.
            return;
        }
        // replace drops whatever fragment sits in main_content, and addToBackStack lets Back
        // restore it; each load adds one back-stack entry.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, fragment)
                .addToBackStack(null)
                .commit();
    }
}
