/*
 * Covers the data page: clearing progress, exporting to and importing from the local sync server
 * by key, the more-apps list, and the forced update check at start. Tests open the page through
 * openSettings, trigger the server exchanges and then use waitFor or waitForToast, since replies
 * come back on real threads. The sync dialogs are driven through confirm, which finds the OK
 * button by its text.
 */
package com.belritor.jump;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.profile.ProfileStore;

import com.belritor.jump.application.AppPrefs;
import com.belritor.jump.reminders.ReminderDay;
import com.belritor.jump.ui.workout.MainView.ScreenState;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DataTest extends AppHarness {
    private View settings() {
        // The data page holds clear (3), export (4) and import (5).
        return pager().clearDataPage;
    }

    private void openSettings() {
        start();
        continueWithProfile();
        // View 127 of header 100 switches the pager to the data page.
        click(activity.findViewById(100), 127);
    }

    private void waitForToast(int message) {
        try {
            // On timeout the error names the toast that did show, which tells a wrong message
            // apart from no message.
            waitFor(() -> app.getString(message).equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            throw new AssertionError("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The sync dialog's confirm button shares its id with the key label; it is the last of the two. */
    private void confirm(Dialog sync) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Searches for the OK label upper-cased first, then as written if nothing matched;
        // findViewsWithText collects views in traversal order, so the last match is the button
        // after the key label.
        sync.getWindow().getDecorView().findViewsWithText(found, app.getString(R.string.btn_ok).toUpperCase(), View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty())
            sync.getWindow().getDecorView().findViewsWithText(found, app.getString(R.string.btn_ok), View.FIND_VIEWS_WITH_TEXT);
        // If neither search finds a view, get throws and the test fails.
        found.get(found.size() - 1).performClick();
        idle();
    }

    @Test
    public void clearAsksThenResetsTheProgress() {
        AppPrefs.setTestResult(app, 1, 300);
        AppPrefs.setTestHistory(app, 1, "300");
        AppPrefs.setReminderEnabled(app, 1, ReminderDay.MONDAY, true);
        openSettings();
        click(settings(), 3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(300, AppPrefs.getTestResult(app, 1));

        click(settings(), 3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, AppPrefs.getTestResult(app, 1));
        assertEquals("", AppPrefs.getTestHistory(app, 1));
        assertEquals(1, AppPrefs.getLevel(app, 1));
        assertTrue(AppPrefs.isReminderEnabled(app, 1, ReminderDay.MONDAY));
        assertEquals(ScreenState.FIRST_START, mainView().getCurrentState());
        assertEquals("Level 1\nBeginner", ((TextView) activity.findViewById(100).findViewById(110)).getText().toString());
    }

    private String exportKey() {
        click(settings(), 4);
        // Waits until the export dialog shows a 7-character key in view 104, which needs the
        // server's reply.
        waitFor(() -> dialog() != null && dialog().findViewById(104) instanceof TextView && dialog().isShowing()
                && ((TextView) dialog().findViewById(104)).getText().length() == 7);
        Dialog shown = dialog();
        String key = ((TextView) shown.findViewById(104)).getText().toString();
        // Back does not close the key dialog; only confirming does.
        shown.onBackPressed();
        assertTrue(shown.isShowing());
        confirm(shown);
        assertFalse(shown.isShowing());
        return key;
    }

    @Test
    public void exportThenImportRestoresProfilesProgressAndReminders() throws Exception {
        startServer();
        // The test expects the new profile under id 1000 with a goal of 600; its progress, history
        // and Monday 07:30 reminder are set before export.
        ProfileStore.createProfile(app, "Kid", 600);
        AppPrefs.setTestResult(app, 1000, 120);
        AppPrefs.setWorkoutDone(app, 1000, 1, true);
        AppPrefs.setWorkoutProgress(app, 1000, 1, "90 80");
        AppPrefs.setTestHistory(app, 1000, "60,120");
        AppPrefs.setReminderEnabled(app, 1000, ReminderDay.MONDAY, true);
        AppPrefs.setReminderTime(app, 1000, ReminderDay.MONDAY, "07:30");
        openSettings();
        String key = exportKey();
        assertTrue(key.matches("[0-9A-Za-z]{7}"));

        // Wiping the whole jump_prefs file acts as a fresh install, and the ads choice is set
        // again so the consent prompt stays away.
        app.getSharedPreferences("jump_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        AppPrefs.setAdsPersonalized(app, false);
        click(settings(), 5);
        Dialog ask = dialog();
        // Confirming with no key gives the enter-key toast, and an unknown key gives the no-data
        // toast once the server answers.
        confirm(ask);
        assertEquals(app.getString(R.string.msg_enter_key), ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(103)).setText("nokey00");
        confirm(ask);
        waitForToast(R.string.msg_nodata);

        click(settings(), 5);
        ((EditText) dialog().findViewById(103)).setText(" " + key + "\n");
        confirm(dialog());
        // Import is done when the profile list is rewritten to the single exported profile; the
        // restored result of 120 brings level 5 and a goal of 150, and required reps are rebuilt
        // for day 2.
        waitFor(() -> AppPrefs.getString(app, "user_profiles", "").equals("1000_Kid_600;"));
        assertEquals(120, AppPrefs.getTestResult(app, 1000));
        assertEquals(5, AppPrefs.getLevel(app, 1000));
        assertEquals(150, AppPrefs.getGoalValue(app, ProfileStore.getAll(app).get(20)));
        assertEquals("60,120", AppPrefs.getTestHistory(app, 1000));
        assertTrue(AppPrefs.isDayCompleted(app, 1000, 1));
        assertEquals("90 80", AppPrefs.getCompletedSummary(app, 1000, 1));
        assertFalse(AppPrefs.getRequiredReps(app, 1000, 2).isEmpty());
        assertEquals("07:30", AppPrefs.getReminderTime(app, 1000, ReminderDay.MONDAY));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Restored reminders are scheduled again through AlarmManager, and the import leaves the
        // app on the profile screen.
        assertEquals(1000602, shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getRequestCode());
        assertTrue(activity.isProfileScreen());
    }

    @Test
    public void unreadableImportAndUnreachableServerGiveTheirMessages() throws Exception {
        openSettings();
        // No server is running yet, so export fails with the connection error toast.
        click(settings(), 4);
        waitForToast(R.string.msg_connection_error);

        startServer();
        // Data is stored under key broken1 directly, so the key exists but importing it gives the
        // generic error toast.
        post("/sync.php", "act=export&key=broken1&app=JUMPS&data=PFBST0ZJTEU%2B");
        click(settings(), 5);
        ((EditText) dialog().findViewById(103)).setText("broken1");
        confirm(dialog());
        waitForToast(R.string.msg_error);
    }

    @Test
    public void moreAppsOpenTheStorePageOrTheWebPage() {
        openSettings();
        click(activity.findViewById(100), 130);
        ListView apps = (ListView) view(pager().moreAppsPage, 3);
        // Item 2 opens its store page through a market: URI; by default Robolectric does not check
        // whether any activity handles it.
        apps.performItemClick(apps.getAdapter().getView(2, null, apps), 2, 2);
        assertEquals(Uri.parse("market://details?id=com.belritor.run"), shadowOf(activity).getNextStartedActivity().getData());

        // With checkActivities on, starting an intent that nothing handles fails, and only the
        // https store URL is given a browser, so item 0 falls back to the web page.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.belritor.titan"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void newerVersionOnTheServerForcesTheUpdate() throws Exception {
        // The server reports 286 as the latest version, which the start-up check treats as newer.
        startServer().setLatestVersion(286);
        start();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_update_title), shadowOf(update).getTitle().toString());
        // The update dialog cannot be closed with back; its positive button opens the market page
        // and finishes the activity.
        update.onBackPressed();
        assertTrue(update.isShowing());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Uri.parse("market://details?id=com.belritor.jump"), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        startServer();
        start();
        // The real sleep gives the version check thread time to answer, and waitFor with a
        // condition that is already true just idles the looper so the reply is handled.
        Thread.sleep(500);
        waitFor(() -> true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
