/*
 * Opens each reading from home with a saved profile and checks what it shows: the kundali sun sign
 * and chart image, the numerology and sadesati HTML in web views, and the channel's playlists.
 * open clicks a home button and returns whatever fragment then sits in main_content, typed by the
 * caller's variable. loaded waits for the HTML passed to loadDataWithBaseURL. The video test
 * recreates the activity through the kept controller to show the fragment and its albums survive.
 */
package com.alvotro.liveastrology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.alvotro.liveastrology.activity.MainActivity;
import com.alvotro.liveastrology.activity.youtube.AlbumD;
import com.alvotro.liveastrology.fragments.ChannelRecyclerViewFragment;
import com.alvotro.liveastrology.fragments.HoroscopeFragment;
import com.alvotro.liveastrology.fragments.NumerologyFragment;
import com.alvotro.liveastrology.fragments.SadesatiFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** Kundali, numerology, sadesati and videos, opened from home. */
public class ReadingsTest extends AppTestBase {

    /**
     * Kept so the video test can recreate the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity home;

    /**
     * The profile is saved before home is built, so the reading buttons open fragments instead of
     * sending the user to Registration.
     */
    @Before
    public void openHome() {
        saveProfile();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        home = controller.get();
    }

    /**
     * The cast is unchecked: a wrong target type fails only at the caller's assignment, with
     * ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T open(int button) {
        home.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (T) home.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /**
     * Waits until the web view has been given HTML and returns that HTML; the reading may arrive
     * after open returns, so it is polled.
     */
    private static String loaded(WebView webView) throws InterruptedException {
        ShadowWebView shadow = shadowOf(webView);
        idleUntil(() -> shadow.getLastLoadDataWithBaseURL() != null);
        return shadow.getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void kundaliShowsTheDetailsForTheBirthDate() throws Exception {
        HoroscopeFragment kundali = open(R.id.kundali_bt);
        // The sun sign is filled in later, so the test waits for its ending before checking the
        // whole label; a birth date of 15 March falls in Pisces.
        idleUntil(() -> kundali.sunSignText.getText().toString().endsWith("Pisces"));
        assertEquals("Sun Sign (As per western system) : Pisces", kundali.sunSignText.getText().toString());
        assertEquals("https://www.company.example/images/kundali.png", shadowOf(kundali.webView).getLastLoadedUrl());
    }

    @Test
    public void numerologyShowsTheReading() throws Exception {
        NumerologyFragment numerology = open(R.id.numerology_bt);
        String reading = loaded(numerology.webView);
        // ASHA VERMA: 1+1+8+1 + 4+5+9+4+1 = 34 -> 7; 15/03/1990: 28 -> 1; day 15 -> 6
        assertTrue(reading, reading.contains("Name number: 7") && reading.contains("Destiny number: 1")
                && reading.contains("Psychic number: 6"));
        assertTrue(reading, !reading.contains("<h2>Numerology"));
    }

    @Test
    public void sadesatiShowsTheReading() throws Exception {
        // An ampersand and a comma in the name check that the reading shows the stored name as
        // written, although the comma also joins first and last name in this preference.
        context().getSharedPreferences("profile", Context.MODE_PRIVATE).edit().putString("name", "Asha & Ravi,Verma").commit();
        SadesatiFragment sadesati = open(R.id.sadesati_bt);
        String reading = loaded(sadesati.webView);
        assertTrue(reading, reading.contains("Sadesati for Asha & Ravi,Verma, born 15/03/1990"));
    }

    @Test
    public void videosListTheChannelsPlaylists() throws Exception {
        ChannelRecyclerViewFragment videos = open(R.id.videos_bt);
        // Two playlists are served; the wait ends once both are in albumList.
        idleUntil(() -> videos.albumList.size() == 2);
        AlbumD first = videos.albumList.get(0);
        assertEquals("Daily horoscope", first.title);
        assertEquals("https://www.company.example/images/playlist1.png", first.thumbnailUrl);
        assertEquals(2, videos.recyclerView.getAdapter().getItemCount());

        // the retained fragment keeps its albums when the screen is rotated
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame shows the same fragment object came back after recreate, and its adapter
        // still holds both albums.
        assertSame(videos, controller.get().getSupportFragmentManager().findFragmentById(R.id.main_content));
        assertEquals(2, videos.recyclerView.getAdapter().getItemCount());
    }
}
