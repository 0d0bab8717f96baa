/*
 * Opens the twelve-sign grid, waits for twelve horoscopes from the server, taps Leo and reads each
 * tab of the PrdictionInner fragment that then fills main_content. The first tab shows the sign's
 * string resource. The other three tabs show the daily, weekly and yearly texts from the server.
 */
package com.alvotro.liveastrology;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.alvotro.liveastrology.activity.Prediction;
import com.alvotro.liveastrology.fragments.PrdictionInner;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The sign grid, the horoscopes from the server and the tabs of the tapped sign. */
public class PredictionTest extends AppTestBase {

    /**
     * Selects the tab and idles so the pager builds that page, then asks the adapter for the
     * page's fragment and reads its tv text; the page's view must exist, so the idle has to come
     * first.
     */
    private static String tabText(PrdictionInner inner, int tab) {
        ViewPager pager = inner.viewPager;
        pager.setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
        return ((TextView) page.getView().findViewById(R.id.tv)).getText().toString();
    }

    @Test
    public void tappedSignShowsItsTexts() throws Exception {
        final Prediction prediction = Robolectric.buildActivity(Prediction.class).setup().get();
        GridView grid = prediction.findViewById(R.id.grid);
        assertEquals(12, grid.getAdapter().getCount());
        idleUntil(() -> prediction.horoscopes.size() == 12);

        // Position 4 counts from zero: Aries, Taurus, Gemini, Cancer, Leo.
        grid.performItemClick(null, 4, 0);
        shadowOf(Looper.getMainLooper()).idle();
        PrdictionInner inner = (PrdictionInner) prediction.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertEquals("Leo", prediction.getSupportActionBar().getTitle());
        // Four tabs: the sign's own text, then the three server texts.
        assertEquals(4, inner.tabLayout.getTabCount());
        assertEquals(prediction.getString(R.string.leo_content), tabText(inner, 0));
        assertEquals("Leo daily: a good day to finish what you started.", tabText(inner, 1));
        assertEquals("Leo weekly: plans made early in the week pay off by Friday.", tabText(inner, 2));
        assertEquals("Leo yearly: a year of steady growth in work and home.", tabText(inner, 3));
    }
}
