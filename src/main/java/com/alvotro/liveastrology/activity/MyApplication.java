/*
 * Caches analytics trackers in mTrackers, one per TrackerName, each created from PROPERTY_ID the
 * first time getTracker asks for it.
 */
package com.alvotro.liveastrology.activity;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class MyApplication extends Application {

    public static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    public enum TrackerName {
        APP_TRACKER
    }

    public HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    /**
     * One tracker per name, made on first use.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        // Because the method is synchronized, two threads asking for a new name at once still
        // share one tracker.
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
        }
        return mTrackers.get(trackerId);
    }
}
