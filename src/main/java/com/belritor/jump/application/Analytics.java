package com.belritor.jump.application;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Hands the app's events to the analytics service. A failure there never reaches the caller.
 */
public class Analytics {
    public static void logEvent(Context context, String event) {
        // Any exception from the analytics service is swallowed, so logging can never break the
        // calling screen.
        try {
            // A null bundle sends the event without parameters.
            FirebaseAnalytics.getInstance(context).logEvent(event, null);
        } catch (Exception e) {
            // Ignored.
        }
    }
}
