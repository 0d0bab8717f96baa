/*
 * Supplies horoscope pages to a FragmentStatePagerAdapter: position 0 is an AboutFragment given
 * the "aries" text, then Daily, Weekly and Yearly fragments under their own keys. getCount returns
 * the count passed to the constructor, while only positions 0 to 3 map to a fragment.
 */
package com.alvotro.liveastrology.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class Pager extends FragmentStatePagerAdapter {

    public int count;
    public String ariesText;
    public String dailyText;
    public String weeklyText;
    public String yearlyText;

    public Pager(FragmentManager fm, int count, String ariesText, String dailyText, String weeklyText, String yearlyText ) {
        super(fm);
        this.count = count;
        this.ariesText = ariesText;
        this.dailyText = dailyText;
        this.weeklyText = weeklyText;
        this.yearlyText = yearlyText;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {

        // A new Bundle and fragment are made on each call, since the state adapter calls getItem
        // whenever it needs a fresh instance for a position, so pages never share an arguments
        // bundle.
        Bundle arguments = new Bundle();

        switch (position) {
            case 0:
                AboutFragment aboutFragment = new AboutFragment();
                arguments.putString("aries", ariesText);
                aboutFragment.setArguments(arguments);
                return aboutFragment;
            case 1:
                DailyFragment dailyFragment = new DailyFragment();
                arguments.putString("daily", dailyText);
                dailyFragment.setArguments(arguments);
                return dailyFragment;
            case 2:
                WeeklyFragment weeklyFragment = new WeeklyFragment();
                arguments.putString("weekly", weeklyText);
                weeklyFragment.setArguments(arguments);
                return weeklyFragment;
            case 3:
                YearlyFragment yearlyFragment = new YearlyFragment();
                arguments.putString("yearly", yearlyText);
                yearlyFragment.setArguments(arguments);
                return yearlyFragment;
        }
        // Any position outside 0 to 3 yields null.
        return null;
    }
}
