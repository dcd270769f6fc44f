/*
 * Runs one workout session on screen, alternating a reps phase and a rest phase. In the reps phase
 * a value picker shows the set's count while the jump counter service runs; in the rest phase a
 * countdown timer takes the picker's place. startWorkout, or restoreWorkout after a restart, loads
 * the level's required reps and rest time from AppPrefs. In the reps phase the done button calls
 * completeSet, which stores the set and then either reports the session total to the activity or
 * starts the rest; finishRest returns to the reps phase for the next set. The step reached is kept
 * in AppPrefs (level, current set, session reps, target reps) and in the repsPhase flag.
 */
package com.belritor.jump.ui.workout;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritor.jump.R;
import com.belritor.jump.application.AppPrefs;
import com.belritor.jump.services.JumpCounterService;
import com.belritor.jump.ui.font.FontWeight;
import com.belritor.jump.ui.MainActivity;
import app.profile.Profile;
import app.profile.ProfileStore;

public class WorkoutPanel extends RelativeLayout {

    /**
     * True while a set is being counted and false during rest; the done button's listener branches
     * on it.
     */
    private boolean repsPhase = true;
    private TextView infoText;
    private TextView repsLabel;
    private ValuePicker repsPicker;
    /**
     * One tenth of the panel height; it is infoText's height and caps its fitted text at 0.8 of
     * that height.
     */
    private int margin;
    /**
     * Opening tag that updateInfoText wraps around the current set's required reps so it stands
     * out from the others.
     */
    private String highlightTag = "<font color='#FDE74C'>";
    private MainActivity activity;
    private TimerView restTimer;
    private TextView doneButton;

    public WorkoutPanel(final MainActivity activity, int height) {
        super(activity);
        this.activity = activity;
        setBackgroundColor(Color.TRANSPARENT);

        // Height split, e.g. height 1000 gives a picker and timer of 400, done text of 80 px and a
        // margin of 100.
        int labelHeight = (int)(TabPager.titleTextSize * 2.3);
        int pickerHeight = (int)(0.4*height);
        int buttonTextHeight = (int)(0.08*height);
        margin = (int)(height*0.1);

        repsLabel = new TextView(activity);
        // Ids are set so the RelativeLayout BELOW rules further down can refer to each view.
        repsLabel.setId(1);
        repsLabel.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        repsLabel.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        repsLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabPager.titleTextSize);
        repsLabel.setTextColor(MainActivity.highlightColor);
        repsLabel.setText(R.string.lbl_day_workout_reps);
        RelativeLayout.LayoutParams labelParams =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, labelHeight);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        labelParams.setMargins(TabPager.sideMargin, 0, TabPager.sideMargin, 0);
        addView(repsLabel, labelParams);

        repsPicker = new ValuePicker(activity, pickerHeight);
        // Publishes the picker through a static field of MainActivity.
        MainActivity.workoutCounter = repsPicker;
        repsPicker.setId(2);
        RelativeLayout.LayoutParams pickerParams =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, pickerHeight);
        pickerParams.addRule(RelativeLayout.BELOW, repsLabel.getId());
        addView(repsPicker, pickerParams);

        // The timer takes the same slot below the label as the picker; completeSet and finishRest
        // swap which one is visible.
        restTimer = new TimerView(activity, pickerHeight, WorkoutPanel.this);
        restTimer.setId(7);
        restTimer.setVisibility(GONE);
        RelativeLayout.LayoutParams timerParams =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, pickerHeight);
        timerParams.addRule(RelativeLayout.BELOW, repsLabel.getId());
        addView(restTimer, timerParams);

        doneButton = new TextView(activity);
        doneButton.setId(3);
        doneButton.setGravity(Gravity.CENTER);
        doneButton.setTextColor(MainActivity.translucentWhite);
        doneButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextHeight);
        doneButton.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        doneButton.setText(R.string.btn_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the reps phase the press commits the set; during rest it ends the countdown
                // early.
                if (repsPhase)
                    completeSet();
                else
                    restTimer.stopCountdown(true);
            }
        });
        RelativeLayout.LayoutParams doneButtonParams =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        doneButtonParams.addRule(RelativeLayout.BELOW, repsLabel.getId());
        // A top margin equal to pickerHeight puts the button just under the picker or timer, since
        // all three hang below the label.
        doneButtonParams.setMargins(TabPager.sideMargin, pickerHeight, TabPager.sideMargin, 0);
        addView(doneButton, doneButtonParams);

        infoText = new TextView(activity);
        infoText.setId(5);
        infoText.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        infoText.setGravity(Gravity.CENTER);
        infoText.setAlpha(0.68f);
        RelativeLayout.LayoutParams infoParams =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, margin);
        infoParams.addRule(RelativeLayout.BELOW, doneButton.getId());
        infoParams.setMargins(TabPager.sideMargin, TabPager.sideMargin / 2, TabPager.sideMargin, 0);
        addView(infoText, infoParams);

        TextView sensitivityLabel = new TextView(activity);
        sensitivityLabel.setId(15);
        sensitivityLabel.setTextColor(MainActivity.translucentWhite);
        sensitivityLabel.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        sensitivityLabel.setGravity(Gravity.CENTER);
        sensitivityLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabPager.labelTextSize);
        sensitivityLabel.setText(R.string.lbl_sensivity);
        RelativeLayout.LayoutParams sensitivityLabelParams = new
                RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        sensitivityLabelParams.addRule(RelativeLayout.BELOW, infoText.getId());
        sensitivityLabelParams.setMargins(TabPager.sideMargin, TabPager.sideMargin/2, TabPager.sideMargin, 0);
        addView(sensitivityLabel, sensitivityLabelParams);

        sensitivitySeekBar = new SeekBar(activity);
        sensitivitySeekBar.setId(16);
        sensitivitySeekBar.setMax(100);
        sensitivitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 is raised to 1, so the stored and service sensitivity stays within 1
                // to 100.
                if (progress == 0)
                    progress = 1;
                AppPrefs.setSensitivity(activity, progress);
                JumpCounterService.setSensitivity(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        RelativeLayout.LayoutParams seekBarParams =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        seekBarParams.addRule(RelativeLayout.BELOW, sensitivityLabel.getId());
        seekBarParams.setMargins((int)(1.5 * TabPager.sideMargin), TabPager.sideMargin, (int)(1.5 * TabPager.sideMargin), TabPager.sideMargin);
        addView(sensitivitySeekBar, seekBarParams);
    }

    /**
     * Assigned in the constructor; startWorkout and restoreWorkout load the saved value into it.
     */
    private SeekBar sensitivitySeekBar;

    /**
     * Resets the stored jump count and enables counting before launch, and hands the current
     * profile to the service through a static field before the intent is sent. From Android O on,
     * the foreground start call is used.
     */
    private void startCounterService() {
        AppPrefs.setCounterJumps(activity, 0);
        AppPrefs.setCounterEnabled(activity, true);

        JumpCounterService.profile = ProfileStore.getCurrent();

        Intent startIntent = new Intent(activity, JumpCounterService.class);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            activity.startService(startIntent);
        } else {
            activity.startForegroundService(startIntent);
        }
    }

    private void stopCounterService() {
        // Stops and resets the count only when the service is running, so a second call does
        // nothing.
        if (JumpCounterService.isRunning()) {

            Intent stopIntent = new Intent(activity, JumpCounterService.class);
            activity.stopService(stopIntent);

            AppPrefs.setCounterJumps(activity, 0);
        }
    }

    /**
     * Builds the line of per-set numbers from two space-separated strings. Example: required "10 8
     * 6", session "9", current set 1 gives 9 plain, 8 highlighted and 6 plain, joined by two
     * non-breaking spaces. The text size is fitted to the required string within 0.8 of margin in
     * height and 0.6 of the screen width.
     */
    private void updateInfoText() {
        Profile profile = ProfileStore.getCurrent();
        final int level = AppPrefs.getLevel(activity);
        int currentSet = AppPrefs.getCurrentSet(activity);
        String requiredReps = AppPrefs.getRequiredReps(activity, profile.getProfileId(), level);
        String[] requiredRepsParts = requiredReps.split(" ");
        String reps = AppPrefs.getSessionReps(activity, profile.getProfileId(), level);
        String[] repsParts = reps.split(" ");
        String infoTextStr = "";

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        float textSize = activity.fitTextSize(requiredReps, 0.8f*margin, 0.6f * screenWidth, FontWeight.LIGHT.getTypeface(activity));
        infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // Finished sets show the done reps, the current set is highlighted, later sets show the required reps
        for (int i = 0; i < requiredRepsParts.length; i++){
            int repsRequired = Integer.parseInt(requiredRepsParts[i]);

            if (i < currentSet) {
                // Session reps are read only for sets before the current one; completeSet appends
                // a set's entry before it advances the index, so the entry exists.
                int doneReps = Integer.parseInt(repsParts[i]);
                infoTextStr += "<font color='#FFFFFF'>" + doneReps + "</font>";
            }
            else if (i == currentSet)
                infoTextStr += highlightTag + repsRequired + "</font>";
            else
                infoTextStr += "<font color='#FFFFFF'>" + requiredRepsParts[i] + "</font>";

            if (i != requiredRepsParts.length - 1)
                infoTextStr += "&nbsp;&nbsp;";
        }

        Spanned spanned = Html.fromHtml(infoTextStr);
        infoText.setText(spanned);
    }

    /**
     * Required reps per set, parsed by startWorkout or restoreWorkout; completeSet and finishRest
     * index into it, so one of those must run first.
     */
    private int[] setReps;
    private int restTime;

    /**
     * Ends the rest countdown without the flag that the done button passes during rest.
     */
    public void stopTimer() {
        restTimer.stopCountdown(false);
    }

    /**
     * Starts a fresh session at set 0 in the reps phase: clears the stored session reps, targets
     * the first set's reps, zeroes the picker and starts the counter service.
     */
    public void startWorkout(int level) {
        Profile profile = ProfileStore.getCurrent();
        int profileId = profile.getProfileId();

        AppPrefs.setLevel(activity, level);
        repsPhase = true;
        repsLabel.setText(R.string.lbl_day_workout_reps);
        restTimer.stopCountdown(false);
        restTimer.setVisibility(GONE);
        repsPicker.setVisibility(VISIBLE);
        doneButton.setText(R.string.btn_done);

        String repsStr = AppPrefs.getRequiredReps(activity, profileId, level);
        String[] reps = repsStr.split(" ");
        setReps = new int[reps.length];
        // Cleared before updateInfoText runs; at set 0 no session entries are read anyway.
        AppPrefs.setSessionReps(activity, profileId, level, "");

        for (int i = 0; i < reps.length; i++)
            setReps[i] = Integer.parseInt(reps[i]);

        restTime = AppPrefs.getRestTime(activity, profileId, level);

        AppPrefs.setCurrentSet(activity, 0);

        updateInfoText();

        AppPrefs.setTargetReps(activity, setReps[0]);
        repsPicker.setValue(0);
        startCounterService();

        int sensitivity = AppPrefs.getSensitivity(activity);
        // setProgress fires the listener when the value changes, which writes the sensitivity back
        // to AppPrefs and the service.
        sensitivitySeekBar.setProgress(sensitivity);

        invalidate();
    }

    /**
     * Stops counting and appends the picker value to the session. After the last set it sums the
     * session and reports the total; otherwise it switches to rest and advances the set index.
     */
    void completeSet() {
        Profile profile = ProfileStore.getCurrent();
        stopCounterService();

        int level = AppPrefs.getLevel(activity);
        int reps = repsPicker.getValue();
        int currentSet = AppPrefs.getCurrentSet(activity);
        String sessionReps = AppPrefs.getSessionReps(activity, profile.getProfileId(), level);

        // Append this set's reps to the session
        String newSessionReps = sessionReps;
        // A space is added only after an existing entry, e.g. "" becomes "12" and "12" becomes "12
        // 9", so split(" ") later yields one number per set.
        if (newSessionReps.length() > 0)
            newSessionReps += " ";
        newSessionReps += String.valueOf(reps);
        AppPrefs.setSessionReps(activity, profile.getProfileId(), level, newSessionReps);

        // Last set: the stored session is re-read and summed, e.g. "12 9 7" reports 28 to
        // onWorkoutComplete.
        if (currentSet == setReps.length - 1) {
            sessionReps = AppPrefs.getSessionReps(activity, profile.getProfileId(), level);
            String[] sessionRepsParts = sessionReps.split(" ");
            int totalReps = 0;
            for (String setReps : sessionRepsParts)
                totalReps += Integer.parseInt(setReps);

            activity.onWorkoutComplete(totalReps);
        }
        else {
            repsPhase = false;
            repsLabel.setText(R.string.lbl_day_workout_rest);
            repsPicker.setVisibility(GONE);
            restTimer.setVisibility(VISIBLE);
            restTimer.setTime(restTime);
            restTimer.startCountdown();
            doneButton.setText(R.string.btn_stop);

            // The index is advanced and saved after rest starts, so updateInfoText highlights the
            // coming set and finishRest reads the new index.
            currentSet++;

            AppPrefs.setCurrentSet(activity, currentSet);

            updateInfoText();

            invalidate();
        }
    }

    /**
     * Back to the reps phase for the set index completeSet saved: its required reps become the
     * target, the picker restarts at 0 and the counter service starts again.
     */
    void finishRest() {
        int currentSet = AppPrefs.getCurrentSet(activity);

        restTimer.stopCountdown(false);
        restTimer.setVisibility(GONE);
        repsPhase = true;
        repsLabel.setText(R.string.lbl_day_workout_reps);
        doneButton.setText(R.string.btn_done);
        repsPicker.setVisibility(VISIBLE);

        AppPrefs.setTargetReps(activity, setReps[currentSet]);

        repsPicker.setValue(0);

        startCounterService();
        invalidate();
    }

    /**
     * Rebuilds the panel from AppPrefs without clearing session reps or the set index, and puts
     * the picker back at the stored current reps. It always resumes in the reps phase and does not
     * start the counter service.
     */
    public void restoreWorkout() {
        Profile profile = ProfileStore.getCurrent();
        int profileId = profile.getProfileId();
        int level = AppPrefs.getLevel(activity);

        repsPhase = true;
        restTimer.stopCountdown(false);
        restTimer.setVisibility(GONE);
        repsPicker.setVisibility(VISIBLE);
        repsPicker.setValue(AppPrefs.getCurrentReps(activity));

        String repsStr = AppPrefs.getRequiredReps(activity, profileId, level);
        String[] reps = repsStr.split(" ");
        setReps = new int[reps.length];

        for (int i = 0; i < reps.length; i++)
            setReps[i] = Integer.parseInt(reps[i]);

        restTime = AppPrefs.getRestTime(activity, profileId, level);
        repsLabel.setText(R.string.lbl_day_workout_reps);
        doneButton.setText(R.string.btn_done);
        sensitivitySeekBar.setProgress(AppPrefs.getSensitivity(activity));
        updateInfoText();
        invalidate();
    }
}
