package com.belritor.jump.application;

import app.billing.PurchaseDialog;
import app.profile.Profile;
import app.profile.ProfileStore;

import com.belritor.jump.reminders.ReminderDay;
import com.belritor.jump.ui.MainActivity;

/**
 * The steps the activity runs at start and around a training session.
 */
public class AppInit {
    /** Re-arms the reminders; the screen stays as it is. */
    public static void init(MainActivity activity) {
        // Only the reminders are touched here; nothing on screen changes.
        ReminderDay.rescheduleAll(activity);
    }

    /** After an interrupted session: clears what the completion paths clear. */
    public static void resetApp(MainActivity activity) {
        // Cleared first, so the service no longer counts a workout set after the interruption.
        AppPrefs.setWorkoutActive(activity, false);
        // This writes the shared jump_count, so the next session counts from 0.
        AppPrefs.setSavedCount(activity, 0);
    }

    /** Counts the session for the current profile, and stores when its play began. */
    public static void onSessionStarted(MainActivity activity) {
        Profile profile = ProfileStore.getCurrent();
        int id = profile.getProfileId();
        // Each started session adds one to the current profile's count.
        AppPrefs.setPlayCount(activity, id, AppPrefs.getPlayCount(activity, id) + 1);
        // Only the first session's start is stored; a nonzero time is never overwritten here.
        if (AppPrefs.getLastPlayTime(activity, id) == 0)
            AppPrefs.setLastPlayTime(activity, id, System.currentTimeMillis());
    }

    /**
     * After a level change: shows nothing. The app's one rating prompt, RateDialog, finishes the
     * activity on every button, so it stays on the exit path of onBackPressed, which offers it
     * until the app is rated; here it would throw the user out of the program.
     */
    public static void maybeShowRate(MainActivity activity) {
    }

    /** After the session dialogs: the app's own offer, while ads are not removed. */
    public static void showNextStep(MainActivity activity) {
        // The offer appears only while the premium flag is false.
        if (!AppPrefs.isAdsRemoved(activity))
            new PurchaseDialog(activity).show();
    }
}
