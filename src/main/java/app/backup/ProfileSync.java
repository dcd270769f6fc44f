/*
 * Backs up and restores workout profiles through a remote sync endpoint, keyed by a short random
 * code. Export gathers every stored profile with its progress, history and per-weekday reminder
 * settings into a tagged text block. It Base64-encodes that block, posts it with a fresh key, and
 * on success shows the key in a read-only dialog. Import opens the same dialog in editable mode,
 * posts the entered key, and writes the tagged text inside the reply's response element back into
 * the profile store and preferences before rescheduling reminders. Both network paths use a
 * one-shot Volley queue, a non-cancelable progress dialog and toasts for failures.
 */
package app.backup;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.levels.Level;
import app.profile.JumpProfile;
import app.profile.Profile;
import app.profile.ProfileStore;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.belritor.jump.R;
import com.belritor.jump.application.AppPrefs;
import com.belritor.jump.application.PowerApp;
import com.belritor.jump.reminders.ReminderDay;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.font.FontWeight;
import com.belritor.jump.ui.workout.TabPager;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instances are created only inside this class, through the two static entry points, so every sync
 * run gets its own instance that the dialog and callbacks share.
 */
public class ProfileSync {

    private ProfileSync() {}

    // Builds a random 7-character alphanumeric sync key.
    private String generateKey() {
        // SecureRandom makes the key hard to guess, since the key alone identifies the stored
        // backup on the server.
        SecureRandom rand = new SecureRandom();

        String key = "";

        // Rejection sampling: draws are repeated until seven accepted characters are collected, so
        // the loop length varies from call to call.
        while (key.length() < 7) {
            // Yields 0 to 126, which covers the ASCII range, so every digit and letter can be
            // drawn directly as its character code.
            int v = rand.nextInt(127);

            // Only 62 of the 127 possible values pass this test, so about half the draws are kept.
            // For example, 65 becomes 'A' and is appended, while 33 is discarded.
            if ((v >= '0' && v <= '9') ||
                    (v >= 'A' && v <= 'Z') ||
                    (v >= 'a' && v <= 'z')) {
                key += (char) v;
            }
        }

        return key;
    }

    /**
     * Entry point for backup: it builds the key and payload first, then posts them and shows the
     * key once the server confirms.
     */
    public static void exportProfiles(final MainActivity activity) {
        final ProfileSync sync = new ProfileSync();

        final String key;
        final String data;
        // Key and payload are built before any dialog or request exists, so a failure here only
        // shows an error toast and nothing is sent.
        try {
            key = sync.generateKey();
            data = sync.encodeProfiles(activity);
        } catch (Exception e) {
            activity.showToast(R.string.msg_error);
            return;
        }

        // Not cancelable, so the user stays on this screen until a response or error callback
        // closes it.
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);

        // Export and import both post to the same endpoint; the act parameter tells the server
        // which operation is meant.
        final String url = PowerApp.getServerUrl() + "/sync.php";

        // A new queue is created for each call and stopped as soon as its single request finishes,
        // so no worker threads stay alive between syncs.
        RequestQueue queue = Volley.newRequestQueue(activity);
        queue.addRequestFinishedListener(finished -> queue.stop());

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The progress dialog is closed first on every path, so an error toast is
                        // never hidden behind it.
                        dialog.cancel();

                        // A reply counts as success only if it holds both the response tag and OK
                        // anywhere in its text. Anything else, including an empty reply, is
                        // treated as a failure.
                        if (!response.contains("<response>") ||
                                !response.contains("OK")) {
                            activity.showToast(R.string.msg_error);
                            return;
                        }

                        // The key is shown only after the server has accepted the data, so the
                        // user never gets a key that has no stored backup behind it.
                        sync.showSyncDialog(activity, false, key);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.cancel();
                activity.showToast(R.string.msg_connection_error);
            }
        }) {

            // Declares the body as form-encoded to match the key/value pairs returned by
            // getParams.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            // Volley URL-encodes these pairs into the POST body. That lets the '+', '/', '=' and
            // newline characters of the Base64 payload reach the server intact.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("act", "export");
                params.put("key", key);
                params.put("app", "JUMPS");
                params.put("data", data);

                return params;
            }
        };

        // Caching is turned off so each POST reaches the server rather than reusing an earlier
        // reply.
        request.setShouldCache(false);

        queue.add(request);

        // The progress dialog is shown after the request is queued. Volley delivers callbacks on
        // the main thread, so cancel cannot run before this show call returns.
        dialog.setMessage(activity.getString(R.string.msg_loading));
        dialog.show();
    }

    // Decodes the Base64 payload and stores every <PROFILE> block it contains.
    private void applyProfileData(MainActivity activity, String data) throws UnsupportedEncodingException {
        // Base64.DEFAULT is the same flag encodeProfiles uses, so line breaks added by the encoder
        // are accepted on decode.
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        // The decoded bytes are read as UTF-8, matching the charset encodeProfiles uses, so
        // profile names with non-ASCII characters round-trip.
        data = new String(bytes, "UTF-8");

        // Each pass consumes one profile block. The loop ends when no opening tag remains, so a
        // payload with no blocks stores nothing and only clears the saved state.
        while (data.contains("<PROFILE>")) {
            // Drops everything up to and including the next opening tag, so text between blocks is
            // ignored.
            data = data.substring(data.indexOf("<PROFILE>") + "<PROFILE>".length());

            // Fields are looked up only inside this block's text, so a tag from a later profile
            // cannot be matched by mistake. A missing closing tag gives index -1 and makes
            // substring throw.
            String profileData = data.substring(0, data.indexOf("</PROFILE>"));

            // Every field is read with the same indexOf pattern, so the order of tags inside a
            // block does not matter. A missing tag throws, and a non-numeric value makes parseInt
            // throw NumberFormatException.
            String value = profileData.substring(profileData.indexOf("<PROFILE_ID>") + "<PROFILE_ID>".length(),
                    profileData.indexOf("</PROFILE_ID>"));
            int profileId = Integer.parseInt(value);

            value = profileData.substring(profileData.indexOf("<PROFILE_GOAL>") + "<PROFILE_GOAL>".length(),
                    profileData.indexOf("</PROFILE_GOAL>"));
            int profileGoal = Integer.parseInt(value);

            String profileName = profileData.substring(profileData.indexOf("<PROFILE_NAME>") + "<PROFILE_NAME>".length(),
                    profileData.indexOf("</PROFILE_NAME>"));

            // Ids that JumpProfile.fromCode recognises are treated as reserved. Those profiles are
            // not added to the store again, but all their preferences below are still overwritten.
            boolean reserved = JumpProfile.fromCode(profileId) != null;
            Profile profile = new Profile(profileId, profileName,
                    profileGoal, null, reserved);

            // Only non-reserved ids are written into ProfileStore, carrying the name and goal from
            // the payload.
            if (!reserved) {
                ProfileStore.addProfile(activity, profileId, profileName,
                        profileGoal);
            }

            // Week, day and last test must be whole numbers; a non-numeric value throws and stops
            // the import at this profile.
            value = profileData.substring(profileData.indexOf("<CURRENT_WEEK>") + "<CURRENT_WEEK>".length(),
                    profileData.indexOf("</CURRENT_WEEK>"));
            int currentWeek = Integer.parseInt(value);
            AppPrefs.setCurrentWeek(activity, profileId, currentWeek);

            value = profileData.substring(profileData.indexOf("<CURRENT_DAY>") + "<CURRENT_DAY>".length(),
                    profileData.indexOf("</CURRENT_DAY>"));
            int currentDay = Integer.parseInt(value);
            AppPrefs.setCurrentDay(activity, profileId, currentDay);

            value = profileData.substring(profileData.indexOf("<LAST_TEST>") + "<LAST_TEST>".length(),
                    profileData.indexOf("</LAST_TEST>"));
            int lastTest = Integer.parseInt(value);
            AppPrefs.setLastTest(activity, profileId, lastTest);

            value = profileData.substring(profileData.indexOf("<TEST_HISTORY>") + "<TEST_HISTORY>".length(),
                    profileData.indexOf("</TEST_HISTORY>"));
            AppPrefs.setTestHistory(activity, profileId, value);

            value = profileData.substring(profileData.indexOf("<WORK_HISTORY>") + "<WORK_HISTORY>".length(),
                    profileData.indexOf("</WORK_HISTORY>"));
            AppPrefs.setWorkHistory(activity, profileId, value);

            // The level is recomputed from the imported last test score and the profile's goal
            // instead of being read from the payload, so it always agrees with the score.
            Level lastLevel = Level.levelFor(profile, lastTest);
            AppPrefs.setLevel(activity, profileId, lastLevel.getNumber());

            // LEVEL20 is the top, so its next level is itself. Otherwise the next number is looked
            // up, so a last level of 5 makes level 6 the target whose score is stored.
            Level nextLevel = lastLevel == Level.LEVEL20 ? lastLevel : Level.fromNumber(lastLevel.getNumber() + 1);
            AppPrefs.setNextLevelScore(activity, profileId, Level.scoreFor(nextLevel, profile));

            // Runs after the level and next score are stored, with the same last test value.
            activity.saveLevelResults(lastTest, profileId);

            String day1Work = profileData.substring(profileData.indexOf("<DAY1_WORK>") + "<DAY1_WORK>".length(),
                    profileData.indexOf("</DAY1_WORK>"));
            String day2Work = profileData.substring(profileData.indexOf("<DAY2_WORK>") + "<DAY2_WORK>".length(),
                    profileData.indexOf("</DAY2_WORK>"));
            String day3Work = profileData.substring(profileData.indexOf("<DAY3_WORK>") + "<DAY3_WORK>".length(),
                    profileData.indexOf("</DAY3_WORK>"));

            AppPrefs.setDayWork(activity, profileId, 1, day1Work);
            AppPrefs.setDayWork(activity, profileId, 2, day2Work);
            AppPrefs.setDayWork(activity, profileId, 3, day3Work);

            value = profileData.substring(profileData.indexOf("<DAY1_DONE>") + "<DAY1_DONE>".length(),
                    profileData.indexOf("</DAY1_DONE>"));
            // Only the exact text 1 counts as done; 0, an empty value or anything else reads as
            // not done, matching the 1/0 that encodeProfiles writes.
            boolean day1Done = "1".equals(value);

            value = profileData.substring(profileData.indexOf("<DAY2_DONE>") + "<DAY2_DONE>".length(),
                    profileData.indexOf("</DAY2_DONE>"));
            boolean day2Done = "1".equals(value);

            value = profileData.substring(profileData.indexOf("<DAY3_DONE>") + "<DAY3_DONE>".length(),
                    profileData.indexOf("</DAY3_DONE>"));
            boolean day3Done = "1".equals(value);

            AppPrefs.setDayDone(activity, profileId, 1, day1Done);
            AppPrefs.setDayDone(activity, profileId, 2, day2Done);
            AppPrefs.setDayDone(activity, profileId, 3, day3Done);

            String mondayValue = profileData.substring(profileData.indexOf("<MONDAY_ENABLED>") + "<MONDAY_ENABLED>".length(),
                    profileData.indexOf("</MONDAY_ENABLED>"));
            String tuesdayValue = profileData.substring(profileData.indexOf("<TUESDAY_ENABLED>") + "<TUESDAY_ENABLED>".length(),
                    profileData.indexOf("</TUESDAY_ENABLED>"));
            String wednesdayValue = profileData.substring(profileData.indexOf("<WEDNESDAY_ENABLED>") + "<WEDNESDAY_ENABLED>".length(),
                    profileData.indexOf("</WEDNESDAY_ENABLED>"));
            String thursdayValue = profileData.substring(profileData.indexOf("<THURSDAY_ENABLED>") + "<THURSDAY_ENABLED>".length(),
                    profileData.indexOf("</THURSDAY_ENABLED>"));
            String fridayValue = profileData.substring(profileData.indexOf("<FRIDAY_ENABLED>") + "<FRIDAY_ENABLED>".length(),
                    profileData.indexOf("</FRIDAY_ENABLED>"));
            String saturdayValue = profileData.substring(profileData.indexOf("<SATURDAY_ENABLED>") + "<SATURDAY_ENABLED>".length(),
                    profileData.indexOf("</SATURDAY_ENABLED>"));
            String sundayValue = profileData.substring(profileData.indexOf("<SUNDAY_ENABLED>") + "<SUNDAY_ENABLED>".length(),
                    profileData.indexOf("</SUNDAY_ENABLED>"));

            // As with the done flags, only 1 enables a weekday reminder.
            boolean reminderMon = "1".equals(mondayValue);
            boolean reminderTue = "1".equals(tuesdayValue);
            boolean reminderWed = "1".equals(wednesdayValue);
            boolean reminderThu = "1".equals(thursdayValue);
            boolean reminderFri = "1".equals(fridayValue);
            boolean reminderSat = "1".equals(saturdayValue);
            boolean reminderSun = "1".equals(sundayValue);

            AppPrefs.setReminderEnabled(activity, profileId, ReminderDay.MONDAY, reminderMon);
            AppPrefs.setReminderEnabled(activity, profileId, ReminderDay.TUESDAY, reminderTue);
            AppPrefs.setReminderEnabled(activity, profileId, ReminderDay.WEDNESDAY, reminderWed);
            AppPrefs.setReminderEnabled(activity, profileId, ReminderDay.THURSDAY, reminderThu);
            AppPrefs.setReminderEnabled(activity, profileId, ReminderDay.FRIDAY, reminderFri);
            AppPrefs.setReminderEnabled(activity, profileId, ReminderDay.SATURDAY, reminderSat);
            AppPrefs.setReminderEnabled(activity, profileId, ReminderDay.SUNDAY, reminderSun);

            // Times are stored as the raw text between the tags, in whatever format
            // ReminderDay.getTimeSetting produced on export.
            mondayValue = profileData.substring(profileData.indexOf("<MONDAY_TIME>") + "<MONDAY_TIME>".length(),
                    profileData.indexOf("</MONDAY_TIME>"));
            tuesdayValue = profileData.substring(profileData.indexOf("<TUESDAY_TIME>") + "<TUESDAY_TIME>".length(),
                    profileData.indexOf("</TUESDAY_TIME>"));
            wednesdayValue = profileData.substring(profileData.indexOf("<WEDNESDAY_TIME>") + "<WEDNESDAY_TIME>".length(),
                    profileData.indexOf("</WEDNESDAY_TIME>"));
            thursdayValue = profileData.substring(profileData.indexOf("<THURSDAY_TIME>") + "<THURSDAY_TIME>".length(),
                    profileData.indexOf("</THURSDAY_TIME>"));
            fridayValue = profileData.substring(profileData.indexOf("<FRIDAY_TIME>") + "<FRIDAY_TIME>".length(),
                    profileData.indexOf("</FRIDAY_TIME>"));
            saturdayValue = profileData.substring(profileData.indexOf("<SATURDAY_TIME>") + "<SATURDAY_TIME>".length(),
                    profileData.indexOf("</SATURDAY_TIME>"));
            sundayValue = profileData.substring(profileData.indexOf("<SUNDAY_TIME>") + "<SUNDAY_TIME>".length(),
                    profileData.indexOf("</SUNDAY_TIME>"));

            AppPrefs.setReminderTime(activity, profileId, ReminderDay.MONDAY, mondayValue);
            AppPrefs.setReminderTime(activity, profileId, ReminderDay.TUESDAY, tuesdayValue);
            AppPrefs.setReminderTime(activity, profileId, ReminderDay.WEDNESDAY, wednesdayValue);
            AppPrefs.setReminderTime(activity, profileId, ReminderDay.THURSDAY, thursdayValue);
            AppPrefs.setReminderTime(activity, profileId, ReminderDay.FRIDAY, fridayValue);
            AppPrefs.setReminderTime(activity, profileId, ReminderDay.SATURDAY, saturdayValue);
            AppPrefs.setReminderTime(activity, profileId, ReminderDay.SUNDAY, sundayValue);

            // Moves past this block's closing tag so the next pass searches only the remaining
            // text.
            data = data.substring(data.indexOf("</PROFILE>") + "</PROFILE>".length());
        }

        // Runs only after every block was stored without an exception; a thrown exception skips
        // it, and profiles stored before the failing block remain stored.
        AppPrefs.setSavedState(activity, "");
    }

    /**
     * The same dialog serves both flows: editable for typing a key on import, read-only for
     * showing the new key after export.
     */
    private void showSyncDialog(MainActivity activity, boolean import_data, String key) {
        final SyncDialog dialog = new SyncDialog(activity, this, import_data, key);
        dialog.show();
    }

    /**
     * Entry point for restore: nothing is sent until the user confirms a non-empty key in the
     * dialog.
     */
    public static void startImport(MainActivity activity) {
        new ProfileSync().showSyncDialog(activity, true, null);
    }

    /**
     * Posts the key with act set to import and applies the payload from the reply. Called only
     * from the dialog's confirm action.
     */
    private void requestImport(final MainActivity activity, final String key) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);

        final String url = PowerApp.getServerUrl() + "/sync.php";

        RequestQueue queue = Volley.newRequestQueue(activity);
        queue.addRequestFinishedListener(finished -> queue.stop());

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // A reply without the response tag is reported as a connection problem,
                        // not as a data error.
                        if (!response.contains("<response>")) {
                            dialog.cancel();
                            activity.showToast(R.string.msg_connection_error);
                            return;
                        } else if (response.contains("NODATA") && !response.contains("ERROR")) {
                            dialog.cancel();
                            activity.showToast(R.string.msg_nodata);
                            return;
                        }

                        try {
                            // Takes the text between the first opening and closing response tags.
                            // A missing closing tag makes indexOf return -1 and substring throw,
                            // which ends in the error toast.
                            String data = response.substring(response.indexOf("<response>") + "<response>".length(),
                                    response.indexOf("</response>"));

                            // Decoding or any malformed field throws here and is caught below, so
                            // one bad value aborts the rest of the import.
                            applyProfileData(activity, data);

                            dialog.cancel();
                            // Reminders are rescheduled only after a full import, so the newly
                            // stored weekday flags and times take effect.
                            activity.rescheduleReminders();
                        } catch (Exception e) {
                            dialog.cancel();
                            activity.showToast(R.string.msg_error);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.cancel();
                activity.showToast(R.string.msg_connection_error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                // No data field is sent; the key alone selects which stored payload the server
                // returns.
                params.put("act", "import");
                params.put("key", key);
                params.put("app", "JUMPS");

                return params;
            }
        };

        request.setShouldCache(false);

        queue.add(request);

        dialog.setMessage(activity.getString(R.string.msg_loading));
        dialog.show();
    }

    // Serializes all profiles into a Base64-encoded XML-like payload.
    private String encodeProfiles(MainActivity activity) throws UnsupportedEncodingException {
        // Each profile becomes one PROFILE block of tag/value lines. The tabs and newlines are
        // only layout, because the parser finds fields by tag text.
        StringBuilder builder = new StringBuilder();

        List<Profile> profiles = ProfileStore.getAll(activity);

        // An empty profile list gives an empty string, which still encodes and uploads. Importing
        // it later stores no profiles.
        for (Profile profile : profiles) {
            builder.append("<PROFILE>\n");
            builder.append("\t<PROFILE_ID>" + profile.getProfileId() + "</PROFILE_ID>\n");
            builder.append("\t<PROFILE_NAME>" + profile.getName() + "</PROFILE_NAME>\n");
            builder.append("\t<PROFILE_GOAL>" + profile.getGoal() + "</PROFILE_GOAL>\n");

            builder.append("\t<CURRENT_WEEK>" + AppPrefs.getCurrentWeek(activity, profile.getProfileId()) + "</CURRENT_WEEK>\n");
            builder.append("\t<CURRENT_DAY>" + AppPrefs.getCurrentDay(activity, profile.getProfileId()) + "</CURRENT_DAY>\n");
            builder.append("\t<LAST_TEST>" + AppPrefs.getLastTest(activity, profile.getProfileId()) + "</LAST_TEST>\n");

            // Booleans are written as 1 or 0, the only form applyProfileData reads as true or
            // false.
            builder.append("\t<DAY1_DONE>" + (AppPrefs.isDayDone(activity, profile.getProfileId(), 1) ? "1" : "0") + "</DAY1_DONE>\n");
            builder.append("\t<DAY1_WORK>" + AppPrefs.getDayWork(activity, profile.getProfileId(), 1) + "</DAY1_WORK>\n");
            builder.append("\t<DAY2_DONE>" + (AppPrefs.isDayDone(activity, profile.getProfileId(), 2) ? "1" : "0") + "</DAY2_DONE>\n");
            builder.append("\t<DAY2_WORK>" + AppPrefs.getDayWork(activity, profile.getProfileId(), 2) + "</DAY2_WORK>\n");
            builder.append("\t<DAY3_DONE>" + (AppPrefs.isDayDone(activity, profile.getProfileId(), 3) ? "1" : "0") + "</DAY3_DONE>\n");
            builder.append("\t<DAY3_WORK>" + AppPrefs.getDayWork(activity, profile.getProfileId(), 3) + "</DAY3_WORK>\n");

            builder.append("\t<WORK_HISTORY>" + AppPrefs.getWorkHistory(activity, profile.getProfileId()) + "</WORK_HISTORY>\n");
            builder.append("\t<TEST_HISTORY>" + AppPrefs.getTestHistory(activity, profile.getProfileId()) + "</TEST_HISTORY>\n");

            builder.append("\t<MONDAY_ENABLED>" + (ReminderDay.isEnabled(activity, profile.getProfileId(), ReminderDay.MONDAY) ? "1" : "0") + "</MONDAY_ENABLED>\n");
            builder.append("\t<MONDAY_TIME>" + ReminderDay.getTimeSetting(activity, profile.getProfileId(), ReminderDay.MONDAY) + "</MONDAY_TIME>\n");
            builder.append("\t<TUESDAY_ENABLED>" + (ReminderDay.isEnabled(activity, profile.getProfileId(), ReminderDay.TUESDAY) ? "1" : "0") + "</TUESDAY_ENABLED>\n");
            builder.append("\t<TUESDAY_TIME>" + ReminderDay.getTimeSetting(activity, profile.getProfileId(), ReminderDay.TUESDAY) + "</TUESDAY_TIME>\n");
            builder.append("\t<WEDNESDAY_ENABLED>" + (ReminderDay.isEnabled(activity, profile.getProfileId(), ReminderDay.WEDNESDAY) ? "1" : "0") + "</WEDNESDAY_ENABLED>\n");
            builder.append("\t<WEDNESDAY_TIME>" + ReminderDay.getTimeSetting(activity, profile.getProfileId(), ReminderDay.WEDNESDAY) + "</WEDNESDAY_TIME>\n");
            builder.append("\t<THURSDAY_ENABLED>" + (ReminderDay.isEnabled(activity, profile.getProfileId(), ReminderDay.THURSDAY) ? "1" : "0") + "</THURSDAY_ENABLED>\n");
            builder.append("\t<THURSDAY_TIME>" + ReminderDay.getTimeSetting(activity, profile.getProfileId(), ReminderDay.THURSDAY) + "</THURSDAY_TIME>\n");
            builder.append("\t<FRIDAY_ENABLED>" + (ReminderDay.isEnabled(activity, profile.getProfileId(), ReminderDay.FRIDAY) ? "1" : "0") + "</FRIDAY_ENABLED>\n");
            builder.append("\t<FRIDAY_TIME>" + ReminderDay.getTimeSetting(activity, profile.getProfileId(), ReminderDay.FRIDAY) + "</FRIDAY_TIME>\n");
            builder.append("\t<SATURDAY_ENABLED>" + (ReminderDay.isEnabled(activity, profile.getProfileId(), ReminderDay.SATURDAY) ? "1" : "0") + "</SATURDAY_ENABLED>\n");
            builder.append("\t<SATURDAY_TIME>" + ReminderDay.getTimeSetting(activity, profile.getProfileId(), ReminderDay.SATURDAY) + "</SATURDAY_TIME>\n");
            builder.append("\t<SUNDAY_ENABLED>" + (ReminderDay.isEnabled(activity, profile.getProfileId(), ReminderDay.SUNDAY) ? "1" : "0") + "</SUNDAY_ENABLED>\n");
            builder.append("\t<SUNDAY_TIME>" + ReminderDay.getTimeSetting(activity, profile.getProfileId(), ReminderDay.SUNDAY) + "</SUNDAY_TIME>\n");

            builder.append("</PROFILE>\n");
        }

        // Base64.DEFAULT wraps its output in lines of at most 76 characters. applyProfileData
        // decodes with the same flag, which accepts those line breaks.
        return Base64.encodeToString(builder.toString().getBytes("UTF-8"), Base64.DEFAULT);
    }

    /**
     * A dialog that shows a key read-only after export or takes a typed key for import, depending
     * on editable.
     */
    private class SyncDialog extends Dialog {

        /**
         * Used for strings, toasts, text fitting and as the target of the import request.
         */
        private MainActivity activity;
        /**
         * True for import, where the key is typed in and the dialog can be cancelled; false for
         * showing an exported key.
         */
        private boolean editable;
        /**
         * Filled in only in import mode; confirmSync reads it when the user confirms.
         */
        private EditText keyInput;
        private TextView keyLabel;
        /**
         * The key to display in export mode; null in import mode, where it is not read.
         */
        private String keyText;
        /**
         * The sync instance whose requestImport is called when an import key is confirmed.
         */
        private ProfileSync owner;

        SyncDialog(MainActivity activity, ProfileSync owner, boolean editable, String keyText) {
            super(activity);

            this.editable = editable;
            this.activity = activity;
            this.keyText = keyText;
            this.owner = owner;

            // Window features must be requested before setContentView, which is why this comes
            // before the layout is attached.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getWindow().getAttributes().gravity = Gravity.CENTER;

            // In export mode the back key cannot close the dialog, so it is dismissed only with
            // the confirm button.
            setCancelable(editable);

            setContentView(new SyncDialogLayout());
        }

        private void cancelSync() {
            cancel();
        }

        /**
         * In export mode confirm only closes the dialog. In import mode the typed key is trimmed
         * first, so a key of only spaces is refused with a toast and the dialog stays open.
         */
        private void confirmSync() {
            if (!editable) {
                cancel();
            } else {
                String key = keyInput.getText().toString().trim();
                if ("".equals(key)) {
                    activity.showToast(R.string.msg_enter_key);
                } else {
                    // The dialog closes before the request starts, so only the progress dialog is
                    // visible while the import runs.
                    cancel();
                    owner.requestImport(activity, key);
                }
            }
        }

        /**
         * Builds the dialog content in code: a title on top, then either the key field or the key
         * label, then a row of buttons.
         */
        private class SyncDialogLayout extends RelativeLayout {
            public SyncDialogLayout() {
                super(activity);

                setBackgroundColor(MainActivity.backgroundColor);

                int deviceWidth = activity.getResources().getDisplayMetrics().widthPixels;

                String dialogTitle = activity.getResources().getString(R.string.dlg_sync_title);
                // The title size is fitted to 62% of the screen width, and every other size below
                // is derived from it.
                float textSize = activity.fitTextSize(dialogTitle, TabPager.titleTextSize,
                        deviceWidth * 0.62f);

                // For example, a fitted title size of 40 px gives 36 px for the key text and an 80
                // px height for the title and buttons.
                float smallTextSize = textSize * 0.9f;

                int buttonHeight = (int) (textSize * 2.0f);

                TextView title = new TextView(activity);
                title.setId(100);
                title.setTextColor(MainActivity.highlightColor);
                title.setTypeface(FontWeight.LIGHT.getTypeface(activity));
                title.setGravity(Gravity.BOTTOM|Gravity.CENTER);
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                title.setText(dialogTitle);

                // The title takes the button height, so title and buttons share one vertical
                // rhythm.
                RelativeLayout.LayoutParams titleLayoutParams =
                        new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, buttonHeight);

                titleLayoutParams.setMargins(0, 0, 0, 0);
                titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                addView(title, titleLayoutParams);

                keyInput = new EditText(activity);

                keyInput.setId(103);
                keyInput.setSingleLine();
                keyInput.setMaxLines(1);
                keyInput.setGravity(Gravity.CENTER);
                keyInput.setTextColor(MainActivity.translucentWhite);
                keyInput.setTypeface(FontWeight.REGULAR.getTypeface(activity));

                keyInput.setBackgroundResource(R.drawable.texteditbg);

                keyInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);

                // These params are shared by the key field and the key label. Both sit below the
                // title, and only one of them is visible at a time.
                LayoutParams keyParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                keyParams.addRule(RelativeLayout.BELOW, title.getId());
                keyParams.setMargins(TabPager.sideMargin, TabPager.sideMargin, TabPager.sideMargin, TabPager.sideMargin);

                addView(keyInput, keyParams);

                keyLabel = new TextView(activity);

                keyLabel.setId(104);
                keyLabel.setSingleLine();
                keyLabel.setMaxLines(1);
                keyLabel.setTextColor(MainActivity.translucentWhite);
                keyLabel.setTypeface(FontWeight.REGULAR.getTypeface(activity));
                keyLabel.setGravity(Gravity.CENTER);

                keyLabel.setBackgroundResource(R.drawable.texteditbg);

                keyLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
                // Copying the field's padding makes the label's text sit where typed text would
                // appear in the editable field.
                keyLabel.setPadding(keyInput.getPaddingLeft(),
                        keyInput.getPaddingTop(),
                        keyInput.getPaddingRight(),
                        keyInput.getPaddingBottom());

                // Selectable text lets the user copy the exported key so it can be entered on
                // another device.
                keyLabel.setTextIsSelectable(true);

                addView(keyLabel, keyParams);

                // Import mode shows an empty input and hides the label; export mode shows the key
                // and hides the input. Because hidden views are GONE, they take up no space.
                if (editable) {
                    keyLabel.setVisibility(View.GONE);
                    keyInput.setVisibility(View.VISIBLE);
                    keyInput.setText("");
                } else {
                    keyLabel.setVisibility(View.VISIBLE);
                    keyLabel.setText(keyText);
                    keyInput.setVisibility(View.GONE);
                }

                float buttonTextSize;

                String confirmLabel = activity.getString(R.string.btn_ok);
                String cancelLabel = activity.getString(R.string.btn_cancel);

                // The longer of the two labels, upper-cased, sets one text size for both buttons
                // so they match.
                String longestLabel = confirmLabel.length() > cancelLabel.length() ?
                        confirmLabel : cancelLabel;
                longestLabel = longestLabel.toUpperCase();

                // Each label is fitted to 20% of the screen width, never growing past the key text
                // size.
                buttonTextSize = activity.fitTextSize(longestLabel, smallTextSize,
                        deviceWidth * 0.2f, FontWeight.REGULAR.getTypeface(activity));

                LinearLayout buttonLayout = new LinearLayout(activity);

                buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

                LayoutParams buttonLayoutParams =
                          new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                // The button row is placed below whichever key view is visible in the current
                // mode.
                buttonLayoutParams.addRule(RelativeLayout.BELOW, editable ?
                        keyInput.getId() : keyLabel.getId());

                Button confirm = new Button(activity);
                confirm.setId(104);
                confirm.setPadding(0, 0, 0, 0);
                confirm.setBackgroundColor(MainActivity.backgroundColor);
                confirm.setTextColor(MainActivity.translucentWhite);
                confirm.setTypeface(FontWeight.LIGHT.getTypeface(activity));
                confirm.setText(R.string.btn_ok);
                confirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
                confirm.setHeight(buttonHeight);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmSync();
                    }
                });

                LinearLayout.LayoutParams innerButtonLayoutParams =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight);

                // With equal weights of 0.5, the two import buttons split the row evenly.
                innerButtonLayoutParams.weight = 0.5f;

                buttonLayout.addView(confirm, innerButtonLayoutParams);

                // The cancel button exists only in import mode; export mode offers just the
                // confirm button.
                if (editable) {
                    Button cancel = new Button(activity);
                    cancel.setId(105);
                    cancel.setPadding(0, 0, 0, 0);
                    cancel.setBackgroundColor(MainActivity.backgroundColor);
                    cancel.setTextColor(MainActivity.translucentWhite);
                    cancel.setTypeface(FontWeight.LIGHT.getTypeface(activity));
                    cancel.setText(R.string.btn_cancel);
                    cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
                    cancel.setHeight(buttonHeight);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelSync();
                        }
                    });

                    buttonLayout.addView(cancel, innerButtonLayoutParams);
                }

                // The button row is attached last, after the views that its BELOW rule refers to.
                addView(buttonLayout, buttonLayoutParams);
            }
        }
    }
}
