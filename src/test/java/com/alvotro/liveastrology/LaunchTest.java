/*
 * Runs the splash screen under Robolectric and follows where it sends the user: home after the
 * version check, phone login on a first run in IST, the store page when the server reports a newer
 * version, or home with a toast when the check fails or there is no network. launch builds Splash
 * and returns the first activity intent it starts. The home tests click each button and read the
 * intent started after that click. The kundali test shows that a saved profile decides between the
 * registration form and the reading.
 */
package com.alvotro.liveastrology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.alvotro.liveastrology.activity.MainActivity;
import com.alvotro.liveastrology.activity.OnlinePuja;
import com.alvotro.liveastrology.activity.Prediction;
import com.alvotro.liveastrology.activity.Registration;
import com.alvotro.liveastrology.activity.Report;
import com.alvotro.liveastrology.activity.Splash;
import com.alvotro.liveastrology.activity.TalkToAstrologer;
import com.alvotro.liveastrology.fragments.HoroscopeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import phonenumberui.PhoneNumberActivity;

/** The launch screen and the home screen. */
public class LaunchTest extends AppTestBase {

    /**
     * Builds Splash through its full setup and returns the first intent it starts. That intent
     * only appears after the version check answers, so it is polled rather than read once after
     * setup.
     */
    private Intent launch() throws InterruptedException {
        final Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        final Intent[] next = new Intent[1];
        // A one-slot array holds the result because a lambda may only capture effectively final
        // locals; the condition both stores the intent and ends the wait once it is non-null.
        idleUntil(() -> (next[0] = nextStarted(splash)) != null);
        return next[0];
    }

    @Test
    public void launchChecksTheVersionAndOpensHome() throws Exception {
        assertEquals(MainActivity.class.getName(), className(launch()));
    }

    @Test
    public void firstRunInIstOpensPhoneLoginUntilHomeIsReached() throws Exception {
        inIst(true);
        // With inIst(true) on a first run, Splash opens phone login instead of home.
        assertEquals(PhoneNumberActivity.class.getName(), className(launch()));
        // Building home clears isFirstRun in the PREFERENCE file, which the next line checks, so
        // the second launch must come after it to reach home.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(context().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getBoolean("isFirstRun", true));
        assertEquals(MainActivity.class.getName(), className(launch()));
    }

    @Test
    public void newerServerVersionForcesTheUpdate() throws Exception {
        // The served version 13 is above the manifest's 12, so Splash shows the update dialog.
        serve("check_app_version.json", "{\"currentVersion\":\"13\"}");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button starts a view intent for the app's store page and finishes Splash;
        // idling runs any work the click leaves on the main looper before the intent is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = nextStarted(splash);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.alvotro.liveastrology", store.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void versionComparison() {
        // Built without setup, so onCreate and its version check never run and isUpdateNeeded is
        // called directly.
        Splash splash = Robolectric.buildActivity(Splash.class).get();
        // the manifest's versionCode is 12
        assertTrue(splash.isUpdateNeeded(context(), 13));
        assertFalse(splash.isUpdateNeeded(context(), 12));
        assertFalse(splash.isUpdateNeeded(context(), 11));
        // 0 keeps the last answer
        assertFalse(splash.isUpdateNeeded(context(), 0));
    }

    @Test
    public void failedCheckToastsAndGoesHome() throws Exception {
        // A body that is not JSON makes the check fail; Splash then toasts and goes home rather
        // than stopping the launch.
        serve("check_app_version.json", "down for maintenance");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        idleUntil(() -> "Opps! Please Try Again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MainActivity.class.getName(), className(nextStarted(splash)));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noConnectionGoesHomeWithoutTheCheck() {
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection; the toast and the home intent already exist
        // after setup, so no wait is needed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals("No Internet.Please try again later!", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), className(nextStarted(splash)));
    }

    @Test
    public void homeOpensEveryScreen() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The two arrays pair by index: each button must open the screen at the same position, and
        // each intent is read right after its click so the pairs stay in step.
        int[] buttons = {R.id.prediction_bt, R.id.report_bt, R.id.talk_bt, R.id.puja_bt, R.id.profile_bt};
        Class<?>[] screens = {Prediction.class, Report.class, TalkToAstrologer.class, OnlinePuja.class, Registration.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), className(nextStarted(home)));
        }
    }

    @Test
    public void readingsNeedTheProfile() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without a saved profile the kundali button toasts and opens Registration instead of the
        // reading.
        home.findViewById(R.id.kundali_bt).performClick();
        assertEquals("Please enter your personal details.", ShadowToast.getTextOfLatestToast());
        assertEquals(Registration.class.getName(), className(nextStarted(home)));
        saveProfile();
        home.findViewById(R.id.kundali_bt).performClick();
        // The second click swaps HoroscopeFragment into main_content; idling lets the fragment
        // transaction run before the container is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof HoroscopeFragment);
    }
}
