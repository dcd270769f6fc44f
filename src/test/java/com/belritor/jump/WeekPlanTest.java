/*
 * Robolectric tests of the week plan, built on the AppHarness helpers. Each test gives the main
 * profile a test result of 120 and opens its plan, or starts with a stored result of 2500. Cards
 * are tapped through touch events sent to the pager. A set ends when the shared workout counter is
 * set and the panel's button is clicked. The tests check the screen state, stored preferences,
 * rest timer, dialogs, back prompt and what returns after the activity is created again.
 */
package com.belritor.jump;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.billing.PurchaseDialog;

import com.belritor.jump.application.AppPrefs;
import com.belritor.jump.services.JumpCounterService;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.dialogs.WorkoutCompleteDialog;
import com.belritor.jump.ui.workout.MainView.ScreenState;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class WeekPlanTest extends AppHarness {
    /** The main profile, tested at 120, on its week plan. */
    private void openPlan() {
        AppPrefs.setWorkoutHintShown(app, false);
        AppPrefs.setTestResult(app, 1, 120);
        start();
        activity.saveLevelResults(120, 1);
        continueWithProfile();
    }

    private View plan() {
        return view(mainView(), 300);
    }

    private View panel() {
        return view(mainView(), 500);
    }

    /** A tap on a card of the plan, as the pager's touch listener reads it. */
    private void tap(int cardId) {
        ViewGroup plan = (ViewGroup) plan();
        View card = null;
        // The loop stops only when a direct child of the plan has the id, so the id must be there.
        // Otherwise it runs past the last child and fails.
        for (int i = 0; card == null; i++)
            if (plan.getChildAt(i).getId() == cardId)
                card = plan.getChildAt(i);
        int[] cardAt = new int[2];
        int[] pagerAt = new int[2];
        card.getLocationOnScreen(cardAt);
        pager().getLocationOnScreen(pagerAt);
        // The pager takes events in its own coordinates, so y is the card's centre measured from
        // the pager's top. A card at 400 on screen, 100 high, under a pager at 200 gives 400 + 50
        // - 200 = 250. x is fixed at 50.
        float y = cardAt[1] + card.getHeight() / 2f - pagerAt[1];
        long t = SystemClock.uptimeMillis();
        // The down and up events come at the same point 50 ms apart, so the gesture has no
        // movement.
        pager().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        pager().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, y, 0));
        idle();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void doneSet(int reps) {
        // The reps go through the static counter on MainActivity, and then the panel's view 3 is
        // clicked to end the set.
        MainActivity.workoutCounter.setValue(reps);
        click(panel(), 3);
    }

    @Test
    public void onlyAnUnlockedDayStartsAWorkout() {
        openPlan();
        assertEquals(ScreenState.WEEK, mainView().getCurrentState());
        tap(200);
        assertEquals(ScreenState.WEEK, mainView().getCurrentState());

        tap(100);
        assertEquals(ScreenState.WORKOUT, mainView().getCurrentState());
        // The five set targets are joined by two non-breaking spaces. The first, 95, is also the
        // stored level target.
        assertEquals("95\u00a0\u00a080\u00a0\u00a070\u00a0\u00a065\u00a0\u00a060", text(panel(), 5));
        assertEquals(95, AppPrefs.getLevelTarget(app));
        assertTrue(AppPrefs.isWorkoutMode(app));
        createStartedService();
        assertEquals(1, AppPrefs.getPlayCount(app, 1));
        YouTubePlayerView video = activity.findViewById(133);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals("wRlRy8iOZqE", video.getVideoId());
    }

    @Test
    public void doneRecordsTheSetAndStopEndsTheRest() {
        openPlan();
        tap(100);
        createStartedService();
        doneSet(90);
        hostStopsService();
        // After a first set of 90, the 90 is stored for day 1, set 1, and the set index moves to
        // 1. The timer in view 7 shows 01:00, the button reads stop, and 90 replaces the first
        // target of 95.
        assertEquals("90", AppPrefs.getSessionReps(app, 1, 1));
        assertEquals(1, AppPrefs.getCurrentSet(app));
        assertEquals(View.VISIBLE, view(panel(), 7).getVisibility());
        assertEquals("01:00", timerText());
        assertEquals(app.getString(R.string.btn_stop), text(panel(), 3));
        assertEquals("90\u00a0\u00a080\u00a0\u00a070\u00a0\u00a065\u00a0\u00a060", text(panel(), 5));

        // The same button now ends the rest: the timer hides and the level target moves to 80, the
        // list's second entry.
        click(panel(), 3);
        assertEquals(View.GONE, view(panel(), 7).getVisibility());
        assertEquals(80, AppPrefs.getLevelTarget(app));
        createStartedService();
    }

    private String timerText() {
        android.view.ViewGroup timer = (android.view.ViewGroup) view(panel(), 7);
        for (int i = 0; i < timer.getChildCount(); i++)
            if (timer.getChildAt(i) instanceof TextView)
                return ((TextView) timer.getChildAt(i)).getText().toString();
        return null;
    }

    @Test
    public void restCountsDownBeepsAndEndsByItself() {
        openPlan();
        AppPrefs.setWorkoutSetCount(app, 1, 1, 2);
        tap(100);
        // With the screen reported off, the rest runs out by itself. The test waits for the timer
        // to hide and for 1500 ms of vibration in all.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        doneSet(90);
        assertEquals(View.VISIBLE, view(panel(), 7).getVisibility());
        waitFor(() -> view(panel(), 7).getVisibility() == View.GONE);
        waitFor(() -> shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() == 1500);
        assertEquals(80, AppPrefs.getLevelTarget(app));
    }

    private int finishDay(int card) {
        tap(card);
        // These reps add up to 90 + 80 + 70 + 65 + 60 = 365, the fixed value returned. The button
        // is clicked to end each rest, but not after the fifth set.
        int[] reps = {90, 80, 70, 65, 60};
        for (int i = 0; i < reps.length; i++) {
            doneSet(reps[i]);
            if (i < reps.length - 1)
                click(panel(), 3);
        }
        return 365;
    }

    @Test
    public void lastSetFinishesTheWorkoutAndUnlocksTheNextDay() {
        openPlan();
        finishDay(100);
        WorkoutCompleteDialog summary = (WorkoutCompleteDialog) dialog();
        // The summary's view 2 and the stored history both show 365, day 1 is completed, and the
        // profile moves to day 2.
        assertEquals("365", text(summary.getWindow().getDecorView(), 2));
        assertEquals("365", AppPrefs.getWorkHistory(app, 1));
        assertTrue(AppPrefs.isDayCompleted(app, 1, 1));
        assertEquals(2, AppPrefs.getDay(app, 1));
        assertEquals(ScreenState.WEEK, mainView().getCurrentState());

        summary.findViewById(4).performClick();
        // View 4 starts an intent that wraps, under EXTRA_INTENT, the share intent carrying the
        // text.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I did 365 jumps with \"Jump Rope Trainer\""));
        summary.cancel();
        idle();
        assertTrue(dialog() instanceof PurchaseDialog);

        dialog().dismiss();
        finishDay(200);
        assertEquals(3, AppPrefs.getDay(app, 1));
        dialog().dismiss();
        finishDay(300);
        // After the third card the day stays at 3, and the history holds three entries.
        assertEquals(3, AppPrefs.getDay(app, 1));
        assertEquals("365,365,365", AppPrefs.getWorkHistory(app, 1));

        dialog().dismiss();
        tap(400);
        assertEquals(ScreenState.TEST, mainView().getCurrentState());
        assertEquals(4, AppPrefs.getPlayCount(app, 1));
    }

    @Test
    public void reachedGoalShowsTheCompleteScreen() {
        AppPrefs.setTestResult(app, 1, 2500);
        start();
        continueWithProfile();
        assertEquals(ScreenState.COMPLETE, mainView().getCurrentState());
        assertEquals(View.VISIBLE, view(mainView(), 600).getVisibility());
    }

    @Test
    public void backDuringAWorkoutAsksBeforeInterrupting() {
        openPlan();
        tap(100);
        createStartedService();
        doneSet(90);
        hostStopsService();
        // Back during the rest opens a prompt, and its negative button keeps the workout on
        // screen.
        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(ScreenState.WORKOUT, mainView().getCurrentState());

        // View 3 ends the rest first. The positive answer then returns to the week, leaves workout
        // mode, sets the saved count to 0 and hides video view 133.
        click(panel(), 3);
        createStartedService();
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        hostStopsService();
        assertEquals(ScreenState.WEEK, mainView().getCurrentState());
        assertFalse(AppPrefs.isWorkoutMode(app));
        assertEquals(0, AppPrefs.getSavedCount(app));
        assertEquals(View.GONE, activity.findViewById(133).getVisibility());
    }

    private void recreate() {
        // The old activity goes through pause, stop and destroy before start() creates a new one,
        // so only state kept outside the activity can carry over.
        controller.pause().stop().destroy();
        start();
    }

    @Test
    public void aRunningTestOrWorkoutComesBackWhenTheActivityIsCreatedAgain() {
        AppPrefs.setTestHintShown(app, false);
        openPlan();
        mainView().startTest();
        createStartedService();
        jump(2);
        recreate();
        assertEquals(ScreenState.TEST, mainView().getCurrentState());
        // After two jumps and a new activity, the test screen comes back showing 2 in view 503 of
        // view 200.
        assertEquals("2", text(view(mainView(), 200), 503));

        click(view(mainView(), 200), 4);
        hostStopsService();
        recreate();
        assertTrue(activity.isProfileScreen());

        continueWithProfile();
        tap(100);
        createStartedService();
        jump(4);
        recreate();
        assertEquals(ScreenState.WORKOUT, mainView().getCurrentState());
        assertEquals("4", text(view(mainView(), 500), 503));
    }
}
