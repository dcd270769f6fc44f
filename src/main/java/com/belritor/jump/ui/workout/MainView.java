/*
 * Hosts six full-size panels stacked in one RelativeLayout and, once a state is set, shows one of
 * them according to a ScreenState. Each public entry point sets state, prepares its panel
 * (refresh, start or restore a workout, load a test value) and then calls applyState, which
 * switches visibility and publishes through MainActivity.counterActive whether jump counting is
 * active. resolveState picks the state from the current profile's saved progress and goal;
 * onResume, onLevelChanged and onProgressReset all go through it. startTest resets the saved jump
 * count and launches JumpCounterService, and onResume stops that service if it is still running.
 */
package com.belritor.jump.ui.workout;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belritor.jump.application.AppPrefs;
import com.belritor.jump.services.JumpCounterService;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.dialogs.HintDialog;
import app.profile.Profile;
import app.profile.ProfileStore;
import app.profile.ProfileView;

public class MainView extends RelativeLayout {

	/**
	 * Each value matches exactly one child panel in applyState.
	 */
	public enum ScreenState {
		PROFILE,
		FIRST_START,
		WEEK,
		WORKOUT,
		TEST,
		COMPLETE
	}

	private ProfileView profileView;
	WorkoutStartView firstStartView ;
	TestView testView ;
	WorkoutPlanView weekView ;
	WorkoutPanel workoutView ;
	CongratsView completeView ;

	MainActivity activity;

	/**
	 * Null until resolveState or an entry point runs; applyState with null changes no visibility
	 * but still sets counterActive to false.
	 */
	private ScreenState state;


	public MainView(final MainActivity act, final int pageHeight) {
		super(act);

		activity = act;

		// One MATCH_PARENT params object is used for this view and every child, so all panels
		// overlap and fill the area, and visibility alone decides which is seen.
		LayoutParams fullSize = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setLayoutParams(fullSize);
		setBackgroundColor(Color.TRANSPARENT);

		profileView = new ProfileView(act);
		profileView.setId(90);
		// Every panel starts GONE, so nothing shows until applyState runs with a state.
		profileView.setVisibility(View.GONE);
		addView(profileView, fullSize);

		firstStartView = new WorkoutStartView(act, this);
		firstStartView.setId(100);
		firstStartView.setVisibility(View.GONE);
		addView(firstStartView, fullSize);


		workoutView = new WorkoutPanel(act, pageHeight);
		workoutView.setId(500);
		workoutView.setVisibility(View.GONE);
		addView(workoutView, fullSize);

		testView = new TestView(act, pageHeight);
		testView.setId(200);
		testView.setVisibility(View.GONE);
		addView(testView, fullSize);

		weekView = new WorkoutPlanView(act, this, pageHeight);
		weekView.setId(300);
		weekView.setVisibility(View.GONE);
		addView(weekView, fullSize);


		completeView = new CongratsView(act, pageHeight);
		completeView.setId(600);
		completeView.setVisibility(View.GONE);
		addView(completeView, fullSize);


	}





	/**
	 * Chooses the screen from saved progress for the current profile: 0 means first start, below
	 * the profile's goal means the week plan, otherwise complete.
	 */
	private void resolveState(){
		final Profile prof= ProfileStore.getCurrent();
		// Example with goal 10: progress 0 gives FIRST_START, 4 gives WEEK, and 10 or 12 gives
		// COMPLETE.
		if (AppPrefs.getProgress(activity, prof.getProfileId()) == 0){
			state = ScreenState.FIRST_START;
		}
		else if (AppPrefs.getProgress(activity, prof.getProfileId()) < prof.getGoal()){
			state = ScreenState.WEEK;
			// The week panel is refreshed only in this branch, before it becomes visible.
			weekView.refresh();
		}
		else {
			state = ScreenState.COMPLETE;
		}


		applyState();
	}


	public void onResume() {
		// resolveState never yields WORKOUT, so after a resume the workout panel is replaced; only
		// startWorkout or resumeWorkout set WORKOUT again.
		if (state == ScreenState.WORKOUT) {
			workoutView.stopTimer();
		}

		// A counting service left running is stopped and the stored jump count zeroed, so an old
		// count does not carry into the next test.
		if (JumpCounterService.isRunning()){
			activity.stopService(new Intent(activity, JumpCounterService.class));
			AppPrefs.setJumpCount(activity, 0);
		}


		resolveState();


	}

	public void setWeekProgress(float percent) {
		weekView.onScrolled(percent);
	}

	public void startWorkout(final int day){
		// The active flag is cleared again by startTest.
		AppPrefs.setWorkoutActive(activity, true);
		state= ScreenState.WORKOUT;
		workoutView.startWorkout(day);
		applyState();
		// The hint opens only after the workout panel is already visible.
		if (AppPrefs.shouldShowWorkoutHint(activity)){
			(new HintDialog(activity, false)).show();
		}
	}


	public void showProfile(boolean selectFirstProfile){
		state= ScreenState.PROFILE;
		profileView.refresh(selectFirstProfile);
		applyState();
	}

	public void onLevelChanged() {
		resolveState();
	}

	public void onProgressReset(){
		resolveState();
	}

	public void onTestCompleted(){
		final Profile prof= ProfileStore.getCurrent();
		// Same threshold as resolveState but with no FIRST_START case: with goal 10, progress 0
		// goes to WEEK and progress 10 to COMPLETE.
		if (AppPrefs.getProgress(activity, prof.getProfileId()) >= prof.getGoal()){
			state= ScreenState.COMPLETE;
		}
		else {
			state= ScreenState.WEEK;
			weekView.refresh();
		}
		applyState();
	}

	public void onWorkoutCompleted(){
		state= ScreenState.WEEK;
		weekView.refresh();
		applyState();
	}

	public void showTest() {
		state= ScreenState.TEST;
		// Loads the stored test result, whereas startTest starts the picker at 0.
		testView.setValue(AppPrefs.getTestResult(activity));
		applyState();
	}

	public void resumeWorkout() {
		state= ScreenState.WORKOUT;
		workoutView.restoreWorkout();
		applyState();
	}

	public ScreenState getCurrentState(){
		return state;
	}



	/**
	 * Each branch hides the other five panels before showing its own; only the WORKOUT branch also
	 * sets keep-screen-on on the workout panel.
	 */
	void applyState() {
		if (state == ScreenState.PROFILE){
			weekView.setVisibility(GONE);
			workoutView.setVisibility(GONE);
			testView.setVisibility(GONE);
			completeView.setVisibility(GONE);
			firstStartView.setVisibility(GONE);
			profileView.setVisibility(VISIBLE);
		}
		else if (state == ScreenState.FIRST_START){
			weekView.setVisibility(GONE);
			workoutView.setVisibility(GONE);
			testView.setVisibility(GONE);
			completeView.setVisibility(GONE);
			profileView.setVisibility(GONE);
			firstStartView.setVisibility(VISIBLE);
		}
		else if (state == ScreenState.TEST){
			firstStartView.setVisibility(GONE);
			weekView.setVisibility(GONE);
			workoutView.setVisibility(GONE);
			completeView.setVisibility(GONE);
			profileView.setVisibility(GONE);
			testView.setVisibility(VISIBLE);
		}
		else if (state == ScreenState.WEEK){
			firstStartView.setVisibility(GONE);
			workoutView.setVisibility(GONE);
			testView.setVisibility(GONE);
			completeView.setVisibility(GONE);
			profileView.setVisibility(GONE);
			weekView.setVisibility(VISIBLE);
		}
		else if (state == ScreenState.WORKOUT){
			firstStartView.setVisibility(GONE);
			testView.setVisibility(GONE);
			weekView.setVisibility(GONE);
			completeView.setVisibility(GONE);
			profileView.setVisibility(GONE);
			workoutView.setVisibility(VISIBLE);
			workoutView.setKeepScreenOn(true);
		}
		else if (state == ScreenState.COMPLETE){
			firstStartView.setVisibility(GONE);
			testView.setVisibility(GONE);
			weekView.setVisibility(GONE);
			workoutView.setVisibility(GONE);
			profileView.setVisibility(GONE);
			completeView.setVisibility(VISIBLE);
		}

		invalidate();

		// Recomputed on every call, true only while the test or workout panel is shown.
		MainActivity.counterActive = (state == ScreenState.TEST || state == ScreenState.WORKOUT);
	}


	public void startTest() {
		// The workout flag and jump count are cleared before the service starts, so counting
		// begins from zero.
		AppPrefs.setWorkoutActive(activity, false);
		AppPrefs.setJumpCount(activity, 0);
		state= ScreenState.TEST;
		testView.setValue(0);
		applyState();
		//start jump counting service

		JumpCounterService.profile = ProfileStore.getCurrent();

		Intent svc = new Intent(activity, JumpCounterService.class);
		// From Android O on, a service started while the app may be in the background must go
		// through startForegroundService and then call startForeground itself.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			activity.startService(svc);
		else
			activity.startForegroundService(svc);

		if (AppPrefs.shouldShowTestHint(activity)){
			(new HintDialog(activity, true)).show();
		}
	}

	public void onAdsStateChanged() {
		// Passing false refreshes the profile panel without selecting the first profile.
		profileView.refresh(false);
	}
}
