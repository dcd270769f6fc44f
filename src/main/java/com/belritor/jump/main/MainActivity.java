/*
 * Hosts one GameView and runs the test and workout flows, keeping all progress in SettingsStore
 * and starting or stopping JumpCounterService, SoundController and VibrationController as sessions
 * start, end or resume. onCreate builds the view and then handleLaunchIntent picks one path:
 * resume a running session, apply a profile from a reminder intent, or reset to the current
 * activity type. Other threads can call postValue and postTime with a Handler to push counter and
 * timer updates into the static views. Those updates go through only while the volatile resumed,
 * counterVisible and timerVisible flags allow it. onResume recomputes the flags and onPause clears
 * them.
 */
package com.belritor.jump.main;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.WindowManager;

import b3.StringRes;
import c3.SettingsStore;
import com.belritor.jump.application.PowerApp;
import com.belritor.jump.services.JumpCounterService;
import d3.AdDialog;
import d3.AdManager;
import e3.AnalyticsTracker;
import e3.AppInitializer;
import e3.EventLogger;
import f3.DialogHelper;
import g3.SoundController;
import g3.VibrationController;
import h3.ChartView;
import h3.InfoDialog;
import h3.NoticeDialog;
import h3.ResultDialog;
import h3.ScoreDialog;
import h3.TimeView;
import h3.ValueView;
import k3.ReviewPrompt;
import o3.ScreenSetup;
import p3.ActivityType;
import p3.Exercise;
import p3.Level;
import p3.Profile;
import p3.ProfileLoader;

import java.util.ArrayList;

public class MainActivity extends androidx.appcompat.app.AppCompatActivity {
	/**
	 * Created in onCreate and used by nearly every session method, so none of them may run before
	 * onCreate.
	 */
	private GameView gameView;

	/**
	 * Assigned outside this file and may be null; updateValue and onResume skip null views.
	 * onResume shows the workout counter on the pro view and the test value on the free view.
	 */
	public static ValueView freeValueView;
	public static ValueView proValueView;

	public static TimeView freeTimeView;
	public static ChartView proTimeView;

	/**
	 * Volatile because postValue and postTime read these flags on the caller's thread, while
	 * onPause and onResume write them.
	 */
	public static volatile boolean counterVisible;
	public static volatile boolean timerVisible;
	private static volatile boolean resumed;

	/**
	 * Assigned outside this file; each lifecycle callback null-checks it before forwarding.
	 */
	public LifecycleHelper lifecycleHelper;

	/**
	 * An update made while the activity is paused or showing no jump counter is dropped, not
	 * queued. The check runs at post time, so an update queued just before onPause still runs
	 * later.
	 */
	public static void postValue(Handler handler, int val, boolean pro) {
		if (!resumed || !counterVisible) return;
		handler.post(() -> updateValue(pro, val));
	}

	/**
	 * The flags are checked when posting; updateTime reads the stored test value only when the
	 * Runnable runs.
	 */
	public static void postTime(Handler handler, Context ctx, boolean pro) {
		if (!resumed || !timerVisible) return;
		handler.post(() -> updateTime(pro, ctx));
	}

	/**
	 * A stored running test or workout takes priority over a reminder deeplink. The deeplink
	 * counts only when all three extras are nonzero, and a missing extra reads as the default 0.
	 */
	private void handleLaunchIntent() {
		Intent intent = getIntent();

		// Launched from a reminder notification
		boolean deeplink = intent != null &&
			intent.getIntExtra("REMINDER", 0) != 0 &&
			intent.getIntExtra("APP", 0) != 0 &&
			intent.getIntExtra("PROFILE", 0) != 0;

		// Comes from the application's static field, not from SettingsStore, and may be null.
		ActivityType activityType = PowerApp.activityType;
		// Read before resetSession, which sets the stored profile to null; applyProfile then
		// writes it back.
		Profile profile = activityType != null ? SettingsStore.getProfile(this, activityType) : null;

		boolean running = SettingsStore.isTestStarted(this) || SettingsStore.isWorkoutStarted(this);

		if (running) {
			// A running session with no activity type is left as stored, with no reset.
			if (activityType == null) return;

			resetSession(activityType);

			if (profile == null) return;

			applyProfile(profile);

			// On Android P and later, a timed or jump session under background restriction is
			// abandoned by clearing both started flags instead of restarting its tracking.
			if ((activityType.isTimed() || activityType == ActivityType.JUMPS) &&
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
				((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).isBackgroundRestricted()) {

				SettingsStore.setTestStarted(this, false);
				SettingsStore.setWorkoutStarted(this, false);

			} else if (SettingsStore.isTestStarted(this)) {
				// An unfinished test resumes its tracking (jump counter, timer sound). An
				// unfinished workout goes through stopTracking, which restarts the jump counter of a
				// jumps workout, and vibration only if a timed workout had progressed.
				startTracking();
			} else if (SettingsStore.isWorkoutStarted(this)) {
				stopTracking();
			}

		} else if (deeplink) {
			if (activityType == null) return;

			resetSession(activityType);

			// The PROFILE extra is the profile id given to ProfileLoader; a null result leaves the
			// session reset with no profile.
			Profile reminderProfile = ProfileLoader.getProfile(
				this, activityType, intent.getIntExtra("PROFILE", 0)
			);

			if (reminderProfile == null) return;

			applyProfile(reminderProfile);

		} else {
			// activityType may be null here and is passed to resetSession unchanged.
			resetSession(activityType);
		}
	}

	/**
	 * Uses the same condition as handleLaunchIntent. Returning true tells startTest and
	 * startWorkout to stop before changing any stored state.
	 */
	private boolean maybeShowRestrictionDialog(ActivityType activityType) {
		if ((activityType.isTimed() || activityType == ActivityType.JUMPS) &&
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
			((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).isBackgroundRestricted()) {

			DialogHelper.showDialog(this, DialogInterface.BUTTON_POSITIVE,
				StringRes.TITLE_RESTRICTED, StringRes.MESSAGE_RESTRICTED,
				StringRes.BUTTON_SETTINGS,
				(d, w) -> openAppSettings(d, w));

			return true;
		}

		return false;
	}

	/**
	 * Cancels the dialog, then opens the system app-details screen for this package.
	 */
	private void openAppSettings(DialogInterface dialog, int which) {
		dialog.cancel();

		Intent intent = new Intent(
			Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
			Uri.fromParts("package", getPackageName(), null)
		);

		startActivity(intent);
	}

	/**
	 * Posted from onCreate so it runs after layout. A height of 0 from an unmeasured view is
	 * skipped, and the value is written only when it changed.
	 */
	private void saveScreenHeight() {
		int height = gameView.getHeight();
		int value = SettingsStore.getInt(this, "SCREEN_HEIGHT", 0);

		if (height > 0 && value != height)
			SettingsStore.putInt(this, "SCREEN_HEIGHT", height);
	}

	/**
	 * Runs on the Handler's thread; pro picks the view, and any exception from the view is
	 * swallowed.
	 */
	private static void updateValue(boolean pro, int val) {
		try {
			ValueView view = pro ? proValueView : freeValueView;
			if (view == null) return;

			view.setValue(val);
		} catch (Exception ignored) {
		}
	}

	/**
	 * The pro chart refreshes from its own data; the free view gets the stored test value as read
	 * when this runs.
	 */
	private static void updateTime(boolean pro, Context ctx) {
		try {
			if (pro) {
				if (proTimeView != null) proTimeView.refresh();
			} else {
				if (freeTimeView != null) freeTimeView.setTime(SettingsStore.getTestValue(ctx));
			}
		} catch (Exception ignored) {
		}
	}

	public void clearData() {
		ActivityType activityType = SettingsStore.getActivityType(this);
		Profile profile = SettingsStore.getProfile(this, activityType);

		SettingsStore.clearData(this, activityType, profile);

		gameView.onDataCleared();

		EventLogger.log(this, "DATA_CLEAR");
	}

	public void exportData() {
		EventLogger.log(this, "DATA_EXPORT");
	}

	public void importData() {
		gameView.onDataImported();

		EventLogger.log(this, "DATA_IMPORT");
	}

	public void applyProfile(Profile profile) {
		ActivityType activityType = SettingsStore.getActivityType(this);

		SettingsStore.setProfile(this, activityType, profile);

		gameView.onProfileChanged();
	}

	/**
	 * A result below the profile target moves to the next week at day 1, unless the current
	 * position is week 1 day 1. For example, week 2 day 3, target 50, result 40 gives week 3 day
	 * 1; a result of 50 or more keeps the week. The dialog direction compares old and new level: 4
	 * to 6 gives 1, 6 to 4 gives -1, equal gives 0.
	 */
	public void finishTest(int val) {
		ActivityType activityType = SettingsStore.getActivityType(this);
		Profile profile = SettingsStore.getProfile(this, activityType);

		int value = profile.getTarget();

		// Tracking is stopped before the started flag and test value are cleared.
		if (JumpCounterService.isRunning()) JumpCounterService.stop(this);

		if (SoundController.isRunning()) SoundController.stop(this);

		SettingsStore.setTestStarted(this, false);
		SettingsStore.setTestValue(this, 0);

		EventLogger.log(this, "TEST_COMPLETE");
		EventLogger.log(this, SettingsStore.isPro(this) ? "TEST_COMPLETE_PRO" : "TEST_COMPLETE_FREE");

		// Read before the week and day are changed below.
		boolean qualified = SettingsStore.getWeek(this, activityType, profile) == 1 &&
			SettingsStore.getDay(this, activityType, profile) == 1;

		SettingsStore.setTestResult(this, activityType, profile, val);

		// The latest result is stored on its own and also appended to the stored history list.
		ArrayList<Integer> data = SettingsStore.getTestResults(this, activityType, profile);
		data.add(val);

		SettingsStore.setTestResults(this, activityType, profile, data);

		if (!qualified && val < value) {
			SettingsStore.setWeek(this, activityType, profile,
				SettingsStore.getWeek(this, activityType, profile) + 1);

			SettingsStore.setDay(this, activityType, profile, 1);
		}

		// Read before setLevel overwrites it; the dialog direction needs the old value.
		int previousLevel = SettingsStore.getLevel(this, activityType, profile);

		Level level = Level.fromResult(profile, val);
		int max = level.getNumber();

		SettingsStore.setLevel(this, activityType, profile, max);

		// The next target is the target of the level numbered one higher; at LEVEL20 it falls back
		// to the profile target.
		int nextLevel = level != Level.LEVEL20
			? Level.getTarget(Level.fromNumber(max + 1), profile)
			: profile.getTarget();

		SettingsStore.setNextTarget(this, activityType, profile, nextLevel);

		// The day plans are rebuilt from this result.
		saveExercises(activityType, profile, val);

		gameView.onTestCompleted();

		(val < value
			? new ResultDialog(this,
			previousLevel < max ? 1 : (previousLevel > max ? -1 : 0))
			: new InfoDialog(this)).show();

		ReviewPrompt.maybeShow(this);
		AnalyticsTracker.onTestCompleted(this);
	}

	/**
	 * Same teardown as finishTest, without recording a result or changing progress.
	 */
	public void cancelTest() {
		if (JumpCounterService.isRunning()) JumpCounterService.stop(this);

		if (SoundController.isRunning()) SoundController.stop(this);

		SettingsStore.setTestStarted(this, false);
		SettingsStore.setTestValue(this, 0);

		gameView.onTestCancelled();

		AnalyticsTracker.onTestCancelled(this);
	}

	/**
	 * A free user whose week is past FREE_WEEKS (9999 when unset) sees AdDialog and nothing
	 * starts; for example, FREE_WEEKS 2 and week 3. Jump and timed tests start at 0, and other
	 * types start from their stored start value.
	 */
	public void startTest(boolean ignoreAnalytics) {
		ActivityType activityType = SettingsStore.getActivityType(this);
		Profile profile = SettingsStore.getProfile(this, activityType);

		boolean pro = SettingsStore.isPro(this);

		if (!pro && SettingsStore.getWeek(this, activityType, profile) >
			SettingsStore.getInt(this, "FREE_WEEKS", 9999)) {
			new AdDialog(this).show();
			return;
		}

		if (maybeShowRestrictionDialog(activityType)) return;

		SettingsStore.setTestValue(this, activityType != ActivityType.JUMPS && !activityType.isTimed()
			? SettingsStore.getTestStartValue(this, activityType, profile)
			: 0);
		SettingsStore.setTestStarted(this, true);

		gameView.onTestStarted();

		if (activityType == ActivityType.JUMPS) {
			JumpCounterService.start(this);

			if (SettingsStore.shouldShowJumpNotice(this))
				new NoticeDialog(this).show();
		}

		// ignoreAnalytics suppresses only AnalyticsTracker; EventLogger still records the start.
		if (!ignoreAnalytics) AnalyticsTracker.onTestStarted(this);

		EventLogger.log(this, "TEST_STARTED");
		EventLogger.log(this, SettingsStore.isPro(this) ? "TEST_STARTED_PRO" : "TEST_STARTED_FREE");
	}

	/**
	 * Clears every stored workout field, appends the score and marks the day done. The day
	 * advances, but day 3 stays 3.
	 */
	public void completeWorkout(int val, int total) {
		ActivityType activityType = SettingsStore.getActivityType(this);
		Profile profile = SettingsStore.getProfile(this, activityType);

		EventLogger.log(this, "WORKOUT_COMPLETE");
		EventLogger.log(this, SettingsStore.isPro(this) ? "WORKOUT_COMPLETE_PRO" : "WORKOUT_COMPLETE_FREE");

		SettingsStore.setWorkoutStarted(this, false);
		SettingsStore.setWorkoutIndex(this, 0);
		SettingsStore.setWorkoutData(this, "");
		SettingsStore.setWorkoutStep(this, 0);
		SettingsStore.setWorkoutCounter(this, 0);
		SettingsStore.setWorkoutElapsed(this, 0);
		SettingsStore.setWorkoutPaused(this, false);

		if (JumpCounterService.isRunning()) JumpCounterService.stop(this);

		if (VibrationController.isRunning()) VibrationController.stop(this);

		int num = SettingsStore.getDay(this, activityType, profile);

		ArrayList<Integer> scores = SettingsStore.getWorkoutResults(this, activityType, profile);
		scores.add(val);

		SettingsStore.setWorkoutResults(this, activityType, profile, scores);

		SettingsStore.setDayCompleted(this, activityType, profile, num, true);
		SettingsStore.setDay(this, activityType, profile, num < 3 ? num + 1 : num);

		gameView.onWorkoutUpdated();

		// ScoreDialog's flag is true at 90% or less: 9 of 10 gives 0.9 and true, 19 of 20 gives
		// 0.95 and false. A total of 0 gives a float Infinity or NaN, both false.
		float percentage = val * 1.0f / (total * 1.0f);

		new ScoreDialog(this, val, percentage <= 0.9).show();
	}

	/**
	 * Same reset as completeWorkout, with no score recorded and no change to the day.
	 */
	public void cancelWorkout() {
		if (JumpCounterService.isRunning()) JumpCounterService.stop(this);

		if (VibrationController.isRunning()) VibrationController.stop(this);

		SettingsStore.setWorkoutStarted(this, false);
		SettingsStore.setWorkoutIndex(this, 0);
		SettingsStore.setWorkoutData(this, "");
		SettingsStore.setWorkoutStep(this, 0);
		SettingsStore.setWorkoutCounter(this, 0);
		SettingsStore.setWorkoutElapsed(this, 0);
		SettingsStore.setWorkoutPaused(this, false);

		gameView.onWorkoutCancelled();

		AnalyticsTracker.onWorkoutCancelled(this);
	}

	/**
	 * Undoes completeWorkout. It needs at least one stored score, because on an empty list
	 * remove(-1) throws.
	 */
	public void repeatWorkout() {
		ActivityType activityType = SettingsStore.getActivityType(this);
		Profile profile = SettingsStore.getProfile(this, activityType);

		ArrayList<Integer> scores = SettingsStore.getWorkoutResults(this, activityType, profile);

		scores.remove(scores.size() - 1);

		SettingsStore.setWorkoutResults(this, activityType, profile, scores);

		int num = SettingsStore.getDay(this, activityType, profile);
		boolean completed = SettingsStore.isDayCompleted(this, activityType, profile, num);

		// completeWorkout advanced the day except at 3, so the day goes back one step, unless it
		// is day 3 and already completed. For example, day 3 not completed gives 2, and day 3
		// completed gives 3.
		int val = num != 3 || !completed ? num - 1 : 3;

		SettingsStore.setDayCompleted(this, activityType, profile, val, false);
		SettingsStore.setDayResult(this, activityType, profile, val, "");
		SettingsStore.setDay(this, activityType, profile, val);

		gameView.onWorkoutUpdated();

		EventLogger.log(this, "WORKOUT_REPEAT");
	}

	/**
	 * Uses the same free-week gate and restriction check as startTest. val is stored as the
	 * workout index.
	 */
	public void startWorkout(int val) {
		ActivityType activityType = SettingsStore.getActivityType(this);
		Profile profile = SettingsStore.getProfile(this, activityType);

		boolean pro = SettingsStore.isPro(this);

		if (!pro && SettingsStore.getWeek(this, activityType, profile) >
			SettingsStore.getInt(this, "FREE_WEEKS", 9999)) {
			new AdDialog(this).show();
			return;
		}

		if (maybeShowRestrictionDialog(activityType)) return;

		SettingsStore.setWorkoutStarted(this, true);
		SettingsStore.setWorkoutIndex(this, val);
		SettingsStore.setWorkoutData(this, "");
		SettingsStore.setWorkoutStep(this, 0);

		if (activityType == ActivityType.JUMPS) {
			JumpCounterService.start(this);

			if (SettingsStore.shouldShowJumpNotice(this))
				new NoticeDialog(this).show();
		}

		if (activityType.isTimed()) {
			// Timed workouts preset the counter to 90 for RUN and 15 otherwise; stopTracking
			// compares against the same values.
			int target = activityType == ActivityType.RUN ? 90 : 15;

			SettingsStore.setWorkoutPaused(this, false);
			SettingsStore.setWorkoutResumed(this, false);
			SettingsStore.setWorkoutFirstRun(this, true);
			SettingsStore.setWorkoutCounter(this, target);
			SettingsStore.setWorkoutElapsed(this, 0);
		}

		gameView.onWorkoutStarted();

		AnalyticsTracker.onWorkoutStarted(this);

		EventLogger.log(this, "WORKOUT_STARTED");
		EventLogger.log(this, SettingsStore.isPro(this) ? "WORKOUT_STARTED_PRO" : "WORKOUT_STARTED_FREE");
	}

	/**
	 * Restarts only what is not already running, and the timed sound only once the test value is
	 * above 0.
	 */
	public void startTracking() {
		ActivityType activityType = SettingsStore.getActivityType(this);

		if (activityType == ActivityType.JUMPS && !JumpCounterService.isRunning())
			JumpCounterService.start(this);

		if (activityType.isTimed() && SettingsStore.getTestValue(this) > 0 && !SoundController.isRunning())
			SoundController.start(this);

		gameView.onTestResumed();
	}

	/**
	 * Restarts the jump counter if needed. Timed workouts start vibration only if progress exists:
	 * for RUN, counter 90 and elapsed 0 means untouched, so nothing starts.
	 */
	public void stopTracking() {
		ActivityType activityType = SettingsStore.getActivityType(this);

		if (activityType == ActivityType.JUMPS && !JumpCounterService.isRunning())
			JumpCounterService.start(this);

		if (activityType.isTimed()) {
			int target = activityType == ActivityType.RUN ? 90 : 15;

			int dist = SettingsStore.getWorkoutElapsed(this);
			int time = SettingsStore.getWorkoutCounter(this);

			if ((dist != 0 || time != target) && !VibrationController.isRunning()) {
				SettingsStore.setWorkoutResumed(this, true);
				VibrationController.start(this);
			}
		}

		gameView.onWorkoutResumed();
	}

	public void refreshView() {
		gameView.refresh();
	}

	/**
	 * Day numbers are 1-based. Repeats are joined with single spaces, so [10, 12, 15] becomes "10
	 * 12 15" and an empty list becomes "". Each day's completion and result are cleared.
	 */
	public void saveExercises(ActivityType activityType, Profile profile, int num) {
		ArrayList<Exercise> list = activityType.getExercises(profile, num);
		int stepCount = list.size();

		for (int i = 1; i <= stepCount; i++) {
			Exercise exercise = list.get(i - 1);

			ArrayList<Integer> repeats = exercise.getRepeats();
			int repeatCount = repeats.size();

			String repeatsText = "";

			for (int j = 0; j < repeatCount; j++) {
				repeatsText += repeats.get(j);
				if (j != repeatCount - 1) repeatsText += " ";
			}

			SettingsStore.setDayCompleted(this, activityType, profile, i, false);
			SettingsStore.setDayExercise(this, activityType, profile, i, exercise.getId());
			SettingsStore.setDayRepeats(this, activityType, profile, i, repeatsText);
			SettingsStore.setDayResult(this, activityType, profile, i, "");
		}
	}

	/**
	 * Stores the type and clears its profile before notifying the view.
	 */
	public void resetSession(ActivityType activityType) {
		SettingsStore.setActivityType(this, activityType);
		SettingsStore.setProfile(this, activityType, null);

		gameView.onActivityTypeChanged();
	}

	/**
	 * When idle, each press steps back one level: page 0, then clearing the profile, then the exit
	 * dialog, then the default behaviour once that dialog has been shown. During a session the
	 * view handles the press.
	 */
	@Override
	public void onBackPressed() {
		ActivityType activityType = SettingsStore.getActivityType(this);
		Profile profile = activityType != null
			? SettingsStore.getProfile(this, activityType)
			: null;

		if (!SettingsStore.isTestStarted(this) && !SettingsStore.isWorkoutStarted(this)) {
			if (SettingsStore.getCurrentPage(this) > 0) {
				gameView.showPage(0);
			} else if (profile != null) {
				SettingsStore.setProfile(this, activityType, null);

				gameView.onProfileCleared();
			} else if (!SettingsStore.isExitDialogShown(this)) {
				DialogHelper.showExitDialog(this);
			} else {
				super.onBackPressed();
			}
		} else {
			gameView.handleBack();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		ScreenSetup.apply(this);

		// The view must exist before handleLaunchIntent, which calls into it.
		gameView = new GameView(this);
		setContentView(gameView);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Recorded only on the first launch, while the stored time is still 0.
		if (SettingsStore.getFirstLaunchTime(this) == 0)
			SettingsStore.setFirstLaunchTime(this, System.currentTimeMillis());

		handleLaunchIntent();

		AppInitializer.init(this);

		gameView.post(this::saveScreenHeight);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (lifecycleHelper != null) lifecycleHelper.onDestroy();
	}

	/**
	 * Clearing the flags makes later posts drop their updates until onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (lifecycleHelper != null) lifecycleHelper.onPause();

		counterVisible = false;
		timerVisible = false;
		resumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (lifecycleHelper != null) lifecycleHelper.onResume();

		// Ad setup errors are ignored so they cannot interrupt the view sync below.
		resumed = true;

		try {
			AdManager.prepare(this);
			AdManager.update(this);
		} catch (Exception ignored) {
		}

		ActivityType activityType = SettingsStore.getActivityType(this);

		boolean profileStarted = SettingsStore.isTestStarted(this);
		boolean workoutStarted = SettingsStore.isWorkoutStarted(this);

		// The counter applies to jump sessions and the timer to timed ones, in both tests and
		// workouts.
		counterVisible = activityType != null && activityType == ActivityType.JUMPS &&
			(profileStarted || workoutStarted);

		timerVisible = activityType != null && activityType.isTimed() &&
			(profileStarted || workoutStarted);

		// Updates dropped while paused are made up here from the stored values.
		if (counterVisible) {
			try {
				if (workoutStarted) {
					if (proValueView != null)
						proValueView.setValue(SettingsStore.getWorkoutCounter(this));
				} else {
					if (freeValueView != null)
						freeValueView.setValue(SettingsStore.getTestValue(this));
				}
			} catch (Exception ignored) {
			}
		}

		if (timerVisible) {
			try {
				if (workoutStarted) {
					if (proTimeView != null) proTimeView.refresh();
				} else {
					if (freeTimeView != null)
						freeTimeView.setTime(SettingsStore.getTestValue(this));
				}
			} catch (Exception ignored) {
			}
		}
	}
}
