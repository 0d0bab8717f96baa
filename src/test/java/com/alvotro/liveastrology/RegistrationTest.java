/*
 * Drives the profile form. It prefills from the profile preferences, or takes the phone from the
 * user in DBHandler when none is saved. A picked date becomes a sun sign and a picked time a
 * twelve-hour label. On submit it writes the profile and the database user and finishes. The two
 * OTP calls are checked by what reaches the server: the SMS text and the mail.
 */
package com.alvotro.liveastrology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.EditText;

import com.alvotro.liveastrology.activity.Registration;
import com.alvotro.liveastrology.utils.DBHandler;
import com.alvotro.liveastrology.utils.Users;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The profile form, and the OTP by SMS and by mail. */
public class RegistrationTest extends AppTestBase {

    private static String text(Registration registration, int id) {
        return ((EditText) registration.findViewById(id)).getText().toString();
    }

    @Test
    public void profileIsFilledPickedAndSaved() {
        saveProfile();
        // Keys added on top of saveProfile fill the first name, the time label and the language
        // spinner.
        context().getSharedPreferences("profile", Context.MODE_PRIVATE).edit().putString("firstName", "Asha")
                .putString("TOBNEW", "7:05 PM").putInt("languagePosition", 1).commit();
        Registration registration = Robolectric.buildActivity(Registration.class).setup().get();
        assertEquals("Asha", text(registration, R.id.first_name_et));
        assertEquals("9876543210", text(registration, R.id.phone_et));
        assertEquals("7:05 PM", registration.timeOfBirthButton.getText().toString());
        assertEquals(1, registration.languageSpinner.getSelectedItemPosition());

        // The month is zero-based as in the date picker, so 2 is March and the label reads
        // 15/03/1990.
        registration.date.onDateSet(null, 1990, 2, 15);
        assertEquals("15/03/1990", registration.dateOfBirthButton.getText().toString());
        // 13:30 is saved later as 1:30PM, without the space the button label uses.
        registration.timePickerListener.onTimeSet(null, 13, 30);
        ((EditText) registration.findViewById(R.id.last_name_et)).setText("Verma");
        // Gender position 1 is saved as Female; language position 1, set from the preferences, is
        // saved as English.
        registration.genderSpinner.setSelection(1);
        registration.findViewById(R.id.submit_bt).performClick();

        SharedPreferences saved = context().getSharedPreferences("profile", Context.MODE_PRIVATE);
        // First and last name are joined with a comma in the preferences but with a space in the
        // database user.
        assertEquals("Asha,Verma", saved.getString("name", null));
        assertEquals("15/03/1990", saved.getString("DOB", null));
        assertEquals("1:30PM", saved.getString("TOB", null));
        assertEquals("Pisces", saved.getString("Rashi", null));
        // Pisces is the twelfth sign and is saved as the string 12.
        assertEquals("12", saved.getString("RashiNumber", null));
        assertEquals("Female", saved.getString("gender", null));
        assertEquals("English", saved.getString("language", null));
        assertEquals("Asha Verma", new DBHandler(context()).getUser().name);
        assertTrue(registration.isFinishing());
    }

    @Test
    public void phoneComesFromTheDatabaseUntilOneIsSaved() {
        Users user = new Users();
        user.msisdn = "9123456780";
        new DBHandler(context()).addUsers(user);
        // With no profile saved, the phone field falls back to the msisdn of the user stored in
        // the database.
        Registration registration = Robolectric.buildActivity(Registration.class).setup().get();
        assertEquals("9123456780", text(registration, R.id.phone_et));
    }

    @Test
    public void closeLeavesTheForm() {
        Registration registration = Robolectric.buildActivity(Registration.class).setup().get();
        registration.findViewById(R.id.close).performClick();
        assertTrue(registration.isFinishing());
    }

    @Test
    public void sunSignBoundaries() {
        Registration registration = Robolectric.buildActivity(Registration.class).setup().get();
        // Each pair is month then day, one-based; onDateSet takes a zero-based month, hence the
        // minus one below. The dates sit on both sides of a boundary: 1/20 is still Capricorn and
        // 1/21 is Aquarius.
        int[][] dates = {{1, 20}, {1, 21}, {2, 19}, {2, 20}, {3, 21}, {6, 21}, {6, 22}, {11, 22}, {11, 23}, {12, 21}, {12, 22}};
        String[] signs = {"Capricorn", "Aquarius", "Aquarius", "Pisces", "Aries", "Gemini", "Cancer", "Scorpio",
                "Sagittarius", "Sagittarius", "Capricorn"};
        for (int i = 0; i < dates.length; i++) {
            registration.date.onDateSet(null, 1990, dates[i][0] - 1, dates[i][1]);
            // The day/month text is the failure message, and rashi is read right after each date
            // is set.
            assertEquals(dates[i][1] + "/" + dates[i][0], signs[i], registration.rashi);
        }
    }

    @Test
    public void twelveHourTimeLabel() {
        Registration registration = Robolectric.buildActivity(Registration.class).setup().get();
        int[][] times = {{0, 5}, {9, 7}, {12, 0}, {13, 30}, {23, 59}};
        // Hour 0 shows as 12 AM and hour 12 as 12 PM; the hour is not padded but minutes are, as
        // in 9:07 AM.
        String[] labels = {"12:05 AM", "9:07 AM", "12:00 PM", "1:30 PM", "11:59 PM"};
        for (int i = 0; i < times.length; i++) {
            registration.timePickerListener.onTimeSet(null, times[i][0], times[i][1]);
            assertEquals(labels[i], ((Button) registration.findViewById(R.id.tob_bt)).getText().toString());
        }
    }

    @Test
    public void otpGoesOutBySmsAndByMail() throws Exception {
        Registration registration = Robolectric.buildActivity(Registration.class).setup().get();
        // The message uses plus signs for spaces, as in form encoding, and the server sees it
        // decoded.
        registration.sendMessage("9876543210", "Your+OTP+is+482913");
        idleUntil(() -> "Otp sent successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Your OTP is 482913", server.sms.get(server.sms.size() - 1).get("Message"));

        ((EditText) registration.findViewById(R.id.email_et)).setText("asha@mail.example");
        // sendEmail reads the address from email_et, so the field is filled first.
        registration.sendEmail("482913");
        idleUntil(() -> "Otp sent on email successfully".equals(ShadowToast.getTextOfLatestToast()));
        String mail = server.mails.get(server.mails.size() - 1);
        assertTrue(mail, mail.contains("To: asha@mail.example") && mail.contains("482913"));
    }
}
