/*
 * Keeps the app's settings and each profile's training progress as typed values in one private
 * preferences file, reached only through static getters and setters. Every write goes through
 * apply, which updates the in-memory preferences at once and writes to disk later, with no result
 * returned to the caller. Global values use fixed keys; per-profile values go through key(), whose
 * prefix lets removeProfileValues clear a profile in one editor batch. Histories are stored as
 * comma-joined text and parsed again on every read. Many public methods delegate to one underlying
 * key, so a value written through one name is read back through any other name for that key.
 */
package com.belritor.jump.application;

import android.content.Context;
import android.content.SharedPreferences;

import app.levels.Level;
import app.profile.Profile;

import com.belritor.jump.reminders.ReminderDay;

import java.util.ArrayList;

/**
 * All stored settings and progress, in one preferences file. Several caller names share one
 * value: they are listed together below. Per-profile values are keyed "p" + id + "_" + name, so a
 * profile's data can be removed by its prefix.
 */
public class AppPrefs {
    /**
     * Every stored value lives under this file name; renaming it would leave existing installs
     * reading only defaults.
     */
    private static final String FILE = "jump_prefs";

    /** The one preferences file of the app. */
    public static SharedPreferences prefs(Context ctx) {
        // MODE_PRIVATE keeps the file to this app; Android caches the instance per name, so
        // calling this on every access does not reopen the file.
        return ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * For example, profile 3 and "week" give "p3_week". The underscore after the id keeps profile
     * 1's prefix "p1_" from matching profile 12's keys, which start with "p12_".
     */
    private static String key(int profileId, String name) {
        return "p" + profileId + "_" + name;
    }

    private static int getInt(Context ctx, String key, int def) {
        return prefs(ctx).getInt(key, def);
    }

    private static void putInt(Context ctx, String key, int value) {
        // apply reports no failure, so a caller cannot tell whether the disk write succeeded.
        prefs(ctx).edit().putInt(key, value).apply();
    }

    private static boolean getBool(Context ctx, String key, boolean def) {
        return prefs(ctx).getBoolean(key, def);
    }

    private static void putBool(Context ctx, String key, boolean value) {
        prefs(ctx).edit().putBoolean(key, value).apply();
    }

    /**
     * A default of 0 doubles as "never stored"; AppInit.onSessionStarted relies on this when it
     * writes the play start only once.
     */
    private static long getLong(Context ctx, String key) {
        return prefs(ctx).getLong(key, 0);
    }

    private static void putLong(Context ctx, String key, long value) {
        prefs(ctx).edit().putLong(key, value).apply();
    }

    public static String getString(Context ctx, String key, String def) {
        return prefs(ctx).getString(key, def);
    }

    public static void putString(Context ctx, String key, String value) {
        prefs(ctx).edit().putString(key, value).apply();
    }

    // The running jump count of the counting service.

    public static void setJumpCount(Context ctx, int count) { putInt(ctx, "jump_count", count); }
    /**
     * Each setter and getter in this group uses the single "jump_count" key, so AppInit.resetApp's
     * setSavedCount(ctx, 0) also makes getCurrentReps and getTestResult(ctx) return 0.
     */
    public static void setCounterJumps(Context ctx, int count) { setJumpCount(ctx, count); }
    public static void setSavedCount(Context ctx, int count) { setJumpCount(ctx, count); }
    public static void saveValue(Context ctx, int count) { setJumpCount(ctx, count); }
    public static int getJumpCount(Context ctx) { return getInt(ctx, "jump_count", 0); }
    public static int getSavedCount(Context ctx) { return getJumpCount(ctx); }
    public static int getCurrentReps(Context ctx) { return getJumpCount(ctx); }
    /**
     * This one-argument getTestResult reads the global jump count; the two-argument overload
     * further down reads a profile's stored test result instead.
     */
    public static int getTestResult(Context ctx) { return getJumpCount(ctx); }

    // Whether the service counts a workout set (true) or a test (false).

    public static void setWorkoutActive(Context ctx, boolean active) { putBool(ctx, "workout_mode", active); }
    public static void setCounterEnabled(Context ctx, boolean active) { setWorkoutActive(ctx, active); }
    /**
     * With nothing stored, the service is taken to be counting a test, not a workout set.
     */
    public static boolean isWorkoutMode(Context ctx) { return getBool(ctx, "workout_mode", false); }
    /**
     * Reads the same workout_mode key, so it returns true exactly when isWorkoutMode does.
     */
    public static boolean isSoundEnabled(Context ctx) { return isWorkoutMode(ctx); }

    // The running workout: its target reps, day and set.

    public static void setTargetReps(Context ctx, int reps) { putInt(ctx, "target_reps", reps); }
    public static int getLevelTarget(Context ctx) { return getInt(ctx, "target_reps", 0); }
    public static void setLevel(Context ctx, int day) { putInt(ctx, "active_day", day); }
    /**
     * Overloaded by argument count: this form reads the global "active_day" with default 1, while
     * getLevel(ctx, id) reads the profile's "level" key.
     */
    public static int getLevel(Context ctx) { return getInt(ctx, "active_day", 1); }
    public static void setCurrentSet(Context ctx, int set) { putInt(ctx, "current_set", set); }
    public static int getCurrentSet(Context ctx) { return getInt(ctx, "current_set", 0); }

    public static void setSensitivity(Context ctx, int value) { putInt(ctx, "sensitivity", value); }
    /**
     * An unset sensitivity reads as 50.
     */
    public static int getSensitivity(Context ctx) { return getInt(ctx, "sensitivity", 50); }

    // The purchase.

    public static void setPremium(Context ctx, boolean premium) { putBool(ctx, "premium", premium); }
    /**
     * False until setPremium(ctx, true) is stored; while it is false, AppInit.showNextStep opens
     * the purchase offer.
     */
    public static boolean isAdsRemoved(Context ctx) { return getBool(ctx, "premium", false); }
    public static boolean isProVersion(Context ctx) { return isAdsRemoved(ctx); }

    // The leaderboard account: the login, and the display name.

    public static void saveLogin(Context ctx, String login) { putString(ctx, "login", login); }
    public static void setLoginEmail(Context ctx, String login) { saveLogin(ctx, login); }
    /**
     * An unset login reads as the empty string, which is what makes isLoggedIn false before any
     * saveLogin call.
     */
    public static String getLogin(Context ctx) { return getString(ctx, "login", ""); }
    public static String getLoginEmail(Context ctx) { return getLogin(ctx); }
    /**
     * Returns the stored login text, not a number.
     */
    public static String getLeaderboardScore(Context ctx) { return getLogin(ctx); }
    public static boolean isLoggedIn(Context ctx) { return !getLogin(ctx).isEmpty(); }
    public static boolean isLeaderboardEnabled(Context ctx) { return isLoggedIn(ctx); }
    public static void saveName(Context ctx, String name) { putString(ctx, "display_name", name); }
    /**
     * Writes the display_name key, the same value saveName writes.
     */
    public static void setLoginPassword(Context ctx, String name) { saveName(ctx, name); }
    public static String getDisplayName(Context ctx) { return getString(ctx, "display_name", ""); }

    // Consent. Either answer of the consent prompt marks it answered.

    public static void setFirebaseConsent(Context ctx, boolean given) { putBool(ctx, "consent_firebase", given); }
    /**
     * Both consent flags read false until a value is written.
     */
    public static boolean isFirebaseConsentGiven(Context ctx) { return getBool(ctx, "consent_firebase", false); }
    public static boolean isAnalyticsAllowed(Context ctx) { return isFirebaseConsentGiven(ctx); }
    public static void setAdmobConsent(Context ctx, boolean given) { putBool(ctx, "consent_admob", given); }
    public static boolean isAdmobConsentGiven(Context ctx) { return getBool(ctx, "consent_admob", false); }
    public static boolean isPersonalizedAdsAllowed(Context ctx) { return isAdmobConsentGiven(ctx); }
    public static void setAdsPersonalized(Context ctx, boolean pending) { putBool(ctx, "gdpr_pending", pending); }
    /**
     * Defaults to true, so the prompt counts as pending until setAdsPersonalized(ctx, false)
     * stores false under gdpr_pending.
     */
    public static boolean isGdprDialogPending(Context ctx) { return getBool(ctx, "gdpr_pending", true); }

    // Hints, rating, first launch, menu, import state.

    public static void setWorkoutHintShown(Context ctx, boolean show) { putBool(ctx, "hint_workout", show); }
    /**
     * Both hint flags default to true: a hint keeps showing until false is written for it.
     */
    public static boolean shouldShowWorkoutHint(Context ctx) { return getBool(ctx, "hint_workout", true); }
    public static void setTestHintShown(Context ctx, boolean show) { putBool(ctx, "hint_test", show); }
    public static boolean shouldShowTestHint(Context ctx) { return getBool(ctx, "hint_test", true); }
    public static void setRated(Context ctx, boolean rated) { putBool(ctx, "rated", rated); }
    public static boolean isAppRated(Context ctx) { return getBool(ctx, "rated", false); }
    public static void setFirstLaunchTime(Context ctx, long time) { putLong(ctx, "first_launch", time); }
    /**
     * Returns 0 when no first launch has been stored.
     */
    public static long getFirstLaunchTime(Context ctx) { return getLong(ctx, "first_launch"); }
    /**
     * Reads true when the key has never been stored.
     */
    public static boolean isMenuEnabled(Context ctx) { return getBool(ctx, "menu_enabled", true); }
    public static void setSavedState(Context ctx, String state) { putString(ctx, "saved_state", state); }

    // Per profile: the last test result.

    public static void setTestResult(Context ctx, int id, int result) { putInt(ctx, key(id, "test_result"), result); }
    public static void setLastTest(Context ctx, int id, int result) { setTestResult(ctx, id, result); }
    /**
     * Reads p<id>_test_result with default 0; setLastTest and the getters below it use the same
     * key.
     */
    public static int getTestResult(Context ctx, int id) { return getInt(ctx, key(id, "test_result"), 0); }
    public static int getLastTest(Context ctx, int id) { return getTestResult(ctx, id); }
    public static int getScore(Context ctx, int id) { return getTestResult(ctx, id); }
    public static int getProgress(Context ctx, int id) { return getTestResult(ctx, id); }
    public static int getProgressValue(Context ctx, int id) { return getTestResult(ctx, id); }

    // Per profile: the score of the next level.

    public static void setNextLevelTarget(Context ctx, int id, int score) { putInt(ctx, key(id, "next_target"), score); }
    public static void setNextLevelScore(Context ctx, int id, int score) { setNextLevelTarget(ctx, id, score); }
    public static int getGoalValue(Context ctx, Profile profile) {
        // The default argument is computed on every call, even when a target is stored. With
        // nothing stored, the goal is Level.scoreFor(Level.LEVEL2, profile), the level-2 score for
        // that profile.
        return getInt(ctx, key(profile.getProfileId(), "next_target"), Level.scoreFor(Level.LEVEL2, profile));
    }

    public static void setLevel(Context ctx, int id, int level) { putInt(ctx, key(id, "level"), level); }
    /**
     * A profile's level starts at 1 when nothing is stored.
     */
    public static int getLevel(Context ctx, int id) { return getInt(ctx, key(id, "level"), 1); }

    // Per profile: the week and the day within it.

    public static void setCycle(Context ctx, int id, int week) { putInt(ctx, key(id, "week"), week); }
    public static void setCurrentWeek(Context ctx, int id, int week) { setCycle(ctx, id, week); }
    /**
     * The week starts at 1; isSynced and getTestStatus return this same week number as an int.
     */
    public static int getCycle(Context ctx, int id) { return getInt(ctx, key(id, "week"), 1); }
    public static int getCurrentWeek(Context ctx, int id) { return getCycle(ctx, id); }
    public static int getWeek(Context ctx, int id) { return getCycle(ctx, id); }
    public static int isSynced(Context ctx, int id) { return getCycle(ctx, id); }
    public static int getTestStatus(Context ctx, int id) { return getCycle(ctx, id); }
    public static void setCurrentWorkout(Context ctx, int id, int day) { putInt(ctx, key(id, "day"), day); }
    public static void setCurrentDay(Context ctx, int id, int day) { setCurrentWorkout(ctx, id, day); }
    /**
     * The day within the week starts at 1; isUploaded and getTestResultStatus return this same day
     * number.
     */
    public static int getCurrentWorkout(Context ctx, int id) { return getInt(ctx, key(id, "day"), 1); }
    public static int getCurrentDay(Context ctx, int id) { return getCurrentWorkout(ctx, id); }
    public static int getDay(Context ctx, int id) { return getCurrentWorkout(ctx, id); }
    public static int isUploaded(Context ctx, int id) { return getCurrentWorkout(ctx, id); }
    public static int getTestResultStatus(Context ctx, int id) { return getCurrentWorkout(ctx, id); }

    // Per profile: start of training, and the sessions played (written by AppInit).

    public static void setStartTime(Context ctx, int id, long time) { putLong(ctx, key(id, "start_time"), time); }
    public static long getStartTime(Context ctx, int id) { return getLong(ctx, key(id, "start_time")); }
    /**
     * Package-private, so only classes in this package can change the count;
     * AppInit.onSessionStarted adds one per session.
     */
    static void setPlayCount(Context ctx, int id, int count) { putInt(ctx, key(id, "play_count"), count); }
    public static int getPlayCount(Context ctx, int id) { return getInt(ctx, key(id, "play_count"), 0); }
    /**
     * Stored under "play_start"; the getter returns 0 until the first write.
     */
    static void setLastPlayTime(Context ctx, int id, long time) { putLong(ctx, key(id, "play_start"), time); }
    public static long getLastPlayTime(Context ctx, int id) { return getLong(ctx, key(id, "play_start")); }

    // Per profile: the test history and the workout history, stored as "35,60,80".

    private static ArrayList<Integer> parseList(String text) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        // Splits on runs of non-digits, so "35,60,80" and "35, 60;80" both give [35, 60, 80]. A
        // minus sign also counts as a separator, so "-5" reads as 5.
        for (String token : text.split("[^0-9]+")) {
            // Skips the empty token that a leading separator or empty text produces, so "" yields
            // an empty list.
            if (!token.isEmpty())
                list.add(Integer.parseInt(token));
        }
        return list;
    }

    private static String joinList(ArrayList<Integer> list) {
        StringBuilder text = new StringBuilder();
        for (Integer value : list) {
            // A comma goes only between values: [35, 60, 80] becomes "35,60,80", and an empty list
            // becomes "".
            if (text.length() > 0)
                text.append(',');
            text.append(value);
        }
        return text.toString();
    }

    public static void setTestResults(Context ctx, int id, ArrayList<Integer> list) { putString(ctx, key(id, "test_history"), joinList(list)); }
    /**
     * The text goes through parseList and joinList before storing, so "35; 60" is stored as
     * "35,60".
     */
    public static void setTestHistory(Context ctx, int id, String text) { setTestResults(ctx, id, parseList(text)); }
    public static String getTestHistory(Context ctx, int id) { return getString(ctx, key(id, "test_history"), ""); }
    /**
     * Parses on each call, so every caller gets a new list that it can change without touching the
     * stored text.
     */
    public static ArrayList<Integer> getTestResults(Context ctx, int id) { return parseList(getTestHistory(ctx, id)); }
    public static ArrayList<Integer> getTotals(Context ctx, int id) { return getTestResults(ctx, id); }
    public static void setWorkoutResults(Context ctx, int id, ArrayList<Integer> list) { putString(ctx, key(id, "work_history"), joinList(list)); }
    public static void setWorkHistory(Context ctx, int id, String text) { setWorkoutResults(ctx, id, parseList(text)); }
    public static String getWorkHistory(Context ctx, int id) { return getString(ctx, key(id, "work_history"), ""); }
    public static ArrayList<Integer> getWorkoutResults(Context ctx, int id) { return parseList(getWorkHistory(ctx, id)); }
    public static ArrayList<Integer> getMaxes(Context ctx, int id) { return getWorkoutResults(ctx, id); }

    // Per profile and day (1..3): done flag, planned reps, rest seconds, reps done.

    public static void setWorkoutDone(Context ctx, int id, int day, boolean done) { putBool(ctx, key(id, "done_" + day), done); }
    public static void setDayDone(Context ctx, int id, int day, boolean done) { setWorkoutDone(ctx, id, day, done); }
    public static boolean isDayCompleted(Context ctx, int id, int day) { return getBool(ctx, key(id, "done_" + day), false); }
    public static boolean isDayDone(Context ctx, int id, int day) { return isDayCompleted(ctx, id, day); }
    public static void setWorkoutSets(Context ctx, int id, int day, String sets) { putString(ctx, key(id, "plan_" + day), sets); }
    public static String getRequiredReps(Context ctx, int id, int day) { return getString(ctx, key(id, "plan_" + day), ""); }
    public static String getDaySummary(Context ctx, int id, int day) { return getRequiredReps(ctx, id, day); }
    /**
     * Despite the name, the value is stored under "rest_" + day and read back by getRestTime as
     * seconds.
     */
    public static void setWorkoutSetCount(Context ctx, int id, int day, int seconds) { putInt(ctx, key(id, "rest_" + day), seconds); }
    public static int getRestTime(Context ctx, int id, int day) { return getInt(ctx, key(id, "rest_" + day), 0); }
    public static int getRestSeconds(Context ctx, int id, int day) { return getRestTime(ctx, id, day); }
    public static void setWorkoutProgress(Context ctx, int id, int day, String reps) { putString(ctx, key(id, "progress_" + day), reps); }
    public static void setSessionReps(Context ctx, int id, int day, String reps) { setWorkoutProgress(ctx, id, day, reps); }
    public static void setDayWork(Context ctx, int id, int day, String reps) { setWorkoutProgress(ctx, id, day, reps); }
    public static String getSessionReps(Context ctx, int id, int day) { return getString(ctx, key(id, "progress_" + day), ""); }
    public static String getCompletedSummary(Context ctx, int id, int day) { return getSessionReps(ctx, id, day); }
    public static String getDayWork(Context ctx, int id, int day) { return getSessionReps(ctx, id, day); }

    // Per profile and weekday: the reminders.

    public static void setReminderEnabled(Context ctx, int id, ReminderDay day, boolean enabled) { putBool(ctx, key(id, "rem_on_" + day.getShortName()), enabled); }
    public static boolean isReminderEnabled(Context ctx, int id, ReminderDay day) { return getBool(ctx, key(id, "rem_on_" + day.getShortName()), false); }
    public static void setReminderTime(Context ctx, int id, ReminderDay day, String time) { putString(ctx, key(id, "rem_time_" + day.getShortName()), time); }
    /**
     * A reminder with no stored time reads as "00:00".
     */
    public static String getReminderTime(Context ctx, int id, ReminderDay day) { return getString(ctx, key(id, "rem_time_" + day.getShortName()), "00:00"); }

    private static void removeProfileValues(Context ctx, Profile profile, boolean keepReminders) {
        SharedPreferences.Editor editor = prefs(ctx).edit();
        // All removals are gathered in one editor while iterating the map from getAll, and the map
        // itself is not changed during the loop.
        for (String key : prefs(ctx).getAll().keySet()) {
            // key(id, "") gives the profile prefix "p<id>_". When keepReminders is true, every key
            // containing "_rem_" stays, and that covers both the on flag and the time of each
            // weekday.
            if (key.startsWith(key(profile.getProfileId(), "")) && !(keepReminders && key.contains("_rem_")))
                editor.remove(key);
        }
        // One apply writes all the removals together.
        editor.apply();
    }

    /** Clears the profile's training progress; its reminders stay. */
    public static void resetProgress(Context ctx, Profile profile) {
        removeProfileValues(ctx, profile, true);
    }

    /** Removes every value of the profile, its reminders included. */
    public static void deleteProfileData(Context ctx, Profile profile) {
        removeProfileValues(ctx, profile, false);
    }
}
