/*
 * Stand-in for the Google Analytics tracker (play-services-analytics is not served here).
 */
package com.google.android.gms.analytics;

/**
 * Has no send or set, unlike the real Tracker.
 */
public class Tracker {
}
