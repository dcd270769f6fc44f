/*
 * Covers the jump test and workout flows: counting by the service, saving the result when done is
 * pressed, the dialogs that follow, hand correction of the count, detector sensitivity, the hint
 * dialogs, leaderboard submission and the alerts when a target is reached. Most tests open the
 * test screen through openTest, count or set a result and press done. They then check the values
 * AppPrefs stores for profile 1 and the latest dialog. Setting MainActivity.levelCounter or
 * workoutCounter directly gives a result without feeding the sensor.
 */
package com.belritor.jump;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import app.billing.PurchaseDialog;

import com.belritor.jump.application.AppPrefs;
import com.belritor.jump.services.JumpCounterService;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.dialogs.CongratsDialog;
import com.belritor.jump.ui.dialogs.HintDialog;
import com.belritor.jump.ui.dialogs.LevelChangeDialog;
import com.belritor.jump.ui.dialogs.TestCompleteDialog;
import com.belritor.jump.ui.dialogs.ValueInputDialog;
import com.belritor.jump.ui.workout.MainView.ScreenState;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;


public class CounterTest extends AppHarness {
    private View testView() {
        return view(mainView(), 200);
    }

    /** Opens the test from the first-start screen, with the test hint already dismissed for good. */
    private void openTest() {
        // With the test hint marked as shown, the click on view 3 lands on the test screen and not
        // on a hint dialog.
        AppPrefs.setTestHintShown(app, false);
        start();
        continueWithProfile();
        // View 3 under view 100 of the main view opens the test.
        click(view(mainView(), 100), 3);
    }

    private void done() {
        click(testView(), 4);
    }

    private String pickerText() {
        return ((TextView) view(testView(), 503)).getText().toString();
    }

    @Test
    public void placementTestCountsJumpsAndStoresTheResult() {
        openTest();
        assertEquals(ScreenState.TEST, mainView().getCurrentState());
        assertEquals("0", pickerText());
        // The service can only be created after openTest, because opening the test is what asks
        // the host to start it; it receives profile 1, the one continued with.
        JumpCounterService counter = createStartedService();
        assertEquals(1, JumpCounterService.profile.getProfileId());

        // Three jumps reach the saved count, picker label 503 and the ongoing notification with id
        // 75535 alike.
        jump(3);
        assertEquals(3, AppPrefs.getJumpCount(app));
        assertEquals("3", pickerText());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("3", shadowOf(notifications).getNotification(75535).extras.getString("android.text"));

        done();
        // Pressing done asks the host to stop the counting service.
        assertEquals(JumpCounterService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        // A placement result of 3 keeps level 1 with a goal of 120 and starts week 1.
        assertEquals(3, AppPrefs.getTestResult(app, 1));
        assertEquals("3", AppPrefs.getTestHistory(app, 1));
        assertEquals(1, AppPrefs.getLevel(app, 1));
        assertEquals(120, AppPrefs.getGoalValue(app, current()));
        assertEquals(1, AppPrefs.getWeek(app, 1));
        assertEquals(ScreenState.WEEK, mainView().getCurrentState());
        assertTrue(dialog() instanceof TestCompleteDialog);
    }

    @Test
    public void countsJumpsAfterAMonthOfUptime() {
        openTest();
        createStartedService();
        // Thirty days in nanoseconds is 2,592,000,000,000,000. The 30L keeps the product in long
        // arithmetic, and the test checks that counting still works with timestamps that large.
        sampleTime = 30L * 24 * 60 * 60 * 1_000_000_000L;
        jump(3);
        assertEquals(3, AppPrefs.getJumpCount(app));
    }

    @Test
    public void doneRebuildsTheDaysFromTheResult() {
        openTest();
        // A result of 120 is expected to fill three days of five sets each, with 60 s rest on day
        // 1 and 120 s on day 3, and to raise the level to 2 with the next goal at 250.
        MainActivity.levelCounter.setValue(120);
        done();
        assertEquals("95 80 70 65 60", AppPrefs.getRequiredReps(app, 1, 1));
        assertEquals("100 95 80 75 70", AppPrefs.getRequiredReps(app, 1, 2));
        assertEquals("120 100 95 90 80", AppPrefs.getRequiredReps(app, 1, 3));
        assertEquals(60, AppPrefs.getRestTime(app, 1, 1));
        assertEquals(120, AppPrefs.getRestTime(app, 1, 3));
        assertEquals(2, AppPrefs.getLevel(app, 1));
        assertEquals(250, AppPrefs.getGoalValue(app, current()));
        assertEquals("Level 2\nStarter", ((TextView) view(activity.findViewById(100), 110)).getText().toString());
    }

    @Test
    public void zeroIsStoredAsOneAndALaterTestBelowTheGoalStartsTheNextWeek() {
        // A previous result of 50 and current workout 3 make this a later test; done with no jumps
        // stores 1 instead of 0, appends it as "50,1" and moves on to week 2, day 1.
        AppPrefs.setTestResult(app, 1, 50);
        AppPrefs.setTestResults(app, 1, new java.util.ArrayList<>(java.util.List.of(50)));
        AppPrefs.setCurrentWorkout(app, 1, 3);
        openTest();
        done();
        assertEquals(1, AppPrefs.getTestResult(app, 1));
        assertEquals("50,1", AppPrefs.getTestHistory(app, 1));
        assertEquals(2, AppPrefs.getWeek(app, 1));
        assertEquals(1, AppPrefs.getDay(app, 1));
    }

    private Intent sharedText(View shareButton) {
        // The share button starts a chooser, and the shared text sits in the inner send intent
        // carried as EXTRA_INTENT.
        shareButton.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void levelUpLeadsToTheLevelDialogItsShareAndBackToTheWeekPlan() {
        openTest();
        // 130 is above the level-1 goal of 120, so the level goes up; the level dialog appears
        // only after the result dialog is cancelled.
        MainActivity.levelCounter.setValue(130);
        done();
        Dialog result = dialog();
        assertTrue(result instanceof TestCompleteDialog);
        result.cancel();
        idle();
        LevelChangeDialog level = (LevelChangeDialog) dialog();
        String message = ((TextView) level.findViewById(3)).getText().toString();
        // The message names the new level and ends with the result, and the share text adds the
        // store link built from the package name.
        assertTrue(message, message.contains("Level 2 - Starter") && message.endsWith(": 130"));
        Intent share = sharedText(level.findViewById(4));
        assertEquals("I did 130 jumps with \"Jump Rope Trainer\"\nhttps://play.google.com/store/apps/details?id=com.belritor.jump",
                share.getStringExtra(Intent.EXTRA_TEXT));
        level.dismiss();
        idle();
        // Dismissing the level dialog opens no further dialog, leaves the activity running and
        // shows the week plan, whose view 300 is visible.
        assertFalse(activity.isFinishing());
        assertSame(level, dialog());
        assertEquals(ScreenState.WEEK, mainView().getCurrentState());
        assertTrue(mainView().findViewById(300).isShown());
    }

    @Test
    public void levelDownShowsTheHintAndNoShare() {
        // A previous result of 400 makes a result of 5 a level drop; the rated flag is set before
        // the test opens.
        AppPrefs.setTestResult(app, 1, 400);
        AppPrefs.setRated(app, true);
        openTest();
        MainActivity.levelCounter.setValue(5);
        done();
        dialog().cancel();
        idle();
        LevelChangeDialog level = (LevelChangeDialog) dialog();
        String message = ((TextView) level.findViewById(3)).getText().toString();
        assertTrue(message, message.endsWith(app.getString(R.string.dialog_leveldown_hint)));
        // The drop message ends with the hint text and has no share button with id 4.
        assertNull(level.findViewById(4));
        level.dismiss();
        idle();
        assertSame(level, dialog());
    }

    @Test
    public void unchangedLevelGoesToTheOfferExceptAfterThePlacement() {
        openTest();
        MainActivity.levelCounter.setValue(5);
        done();
        dialog().cancel();
        idle();
        // After the placement test, an unchanged level adds no dialog once the result dialog is
        // cancelled.
        assertTrue(dialog() instanceof TestCompleteDialog);

        // In cycle 2 the same case, a result of 6 after 5, leads to the purchase dialog instead.
        AppPrefs.setCycle(app, 1, 2);
        mainView().startTest();
        MainActivity.levelCounter.setValue(6);
        done();
        dialog().cancel();
        idle();
        assertTrue(dialog() instanceof PurchaseDialog);
    }

    @Test
    public void reachingTheGoalCongratulatesThenRaisesTheLevel() {
        openTest();
        // 2500 is the main goal shown on the goals page, so reaching it switches to the COMPLETE
        // screen, and the congratulations come before the level dialog, with the level set to 20.
        MainActivity.levelCounter.setValue(2500);
        done();
        assertEquals(ScreenState.COMPLETE, mainView().getCurrentState());
        assertTrue(dialog() instanceof CongratsDialog);
        dialog().cancel();
        idle();
        assertTrue(dialog() instanceof LevelChangeDialog);
        assertEquals(20, AppPrefs.getLevel(app, 1));
    }

    @Test
    public void countIsCorrectedByHandAndTheServiceGoesOnFromIt() {
        openTest();
        createStartedService();
        // Button 502 moves the picker to 2500 and 501 back to 0.
        click(testView(), 502);
        assertEquals("2500", pickerText());
        click(testView(), 501);
        assertEquals("0", pickerText());

        click(testView(), 503);
        ValueInputDialog input = (ValueInputDialog) dialog();
        // An empty entry and 2600, above the 2500 top, are both refused with a toast while the
        // input dialog stays open.
        for (String wrong : new String[]{"", "2600"}) {
            ((EditText) input.findViewById(3)).setText(wrong);
            click(input.getWindow().getDecorView(), 4);
            assertEquals(app.getString(R.string.msg_incorrect_value), ShadowToast.getTextOfLatestToast());
            assertTrue(input.isShowing());
        }
        ((EditText) input.findViewById(3)).setText("120");
        click(input.getWindow().getDecorView(), 4);
        assertFalse(input.isShowing());
        assertEquals("120", pickerText());

        // The service carries on from the typed value, so one jump makes 121.
        jump(1);
        assertEquals("121", pickerText());
    }

    @Test
    public void sensitivityIsStoredWithinRangeAndRetunesTheDetector() {
        openTest();
        createStartedService();
        SeekBar sensitivity = (SeekBar) view(testView(), 16);
        // Progress 0 is stored as 1, the lowest allowed value, and at that setting three jumps
        // count nothing; at 50 the same movement counts, taking the count from 0 to 2.
        sensitivity.setProgress(0);
        assertEquals(1, AppPrefs.getSensitivity(app));
        jump(3);
        assertEquals(0, AppPrefs.getJumpCount(app));
        sensitivity.setProgress(50);
        assertEquals(50, AppPrefs.getSensitivity(app));
        jump(2);
        assertEquals(2, AppPrefs.getJumpCount(app));
    }

    @Test
    public void testHintShowsUntilDontShowAgainIsTicked() {
        start();
        continueWithProfile();
        click(view(mainView(), 100), 3);
        HintDialog hint = (HintDialog) dialog();
        // In the hint dialog, view 4 is the do-not-show-again box and view 6 closes the dialog;
        // ticking the box clears the preference at once.
        click(hint.getWindow().getDecorView(), 4);
        assertFalse(AppPrefs.shouldShowTestHint(app));
        click(hint.getWindow().getDecorView(), 6);
        assertFalse(hint.isShowing());

        // After backing out and confirming, reopening the test shows no new dialog, so the latest
        // one is still the alert.
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        click(view(mainView(), 100), 3);
        assertSame(ShadowAlertDialog.getLatestAlertDialog(), dialog());

        // Saving a result of 120 for level 1 prepares workouts, so startWorkout can open and show
        // its own hint, which is ticked off separately.
        activity.saveLevelResults(120, 1);
        mainView().startWorkout(1);
        HintDialog workoutHint = (HintDialog) dialog();
        click(workoutHint.getWindow().getDecorView(), 4);
        assertFalse(AppPrefs.shouldShowWorkoutHint(app));
    }

    @Test
    public void testResultIsSubmittedWhileLoggedIn() throws Exception {
        startServer();
        // Registers a leaderboard user directly on the local server, as another device would, and
        // stores the login so the app submits under it.
        post("/lboard.php", "act=reg&uid=alice&pwd=5ebe2294ecd0e0f08eab7690d2a6ee69&name=QWxpY2U%3D");
        AppPrefs.saveLogin(app, "alice");
        openTest();
        MainActivity.levelCounter.setValue(300);
        done();
        // Submission runs on a network thread, so the test polls the global board until it lists a
        // score of 300; an IOException counts as not yet.
        waitFor(() -> {
            try {
                return post("/lboard.php", "act=getscoreglobal&app=JUMPS").contains("<score>300</score>");
            } catch (java.io.IOException e) {
                return false;
            }
        });

        dialog().dismiss();
        mainView().startTest();
        // A second result of 2000 is followed by a wait until the board lists a score of 0.
        MainActivity.levelCounter.setValue(2000);
        done();
        waitFor(() -> {
            try {
                return post("/lboard.php", "act=getscoreglobal&app=JUMPS").contains("<score>0</score>");
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }

    @Test
    public void reachingTheSetTargetWakesVibratesAndBeepsOnce() throws Exception {
        // The workout hint is marked as shown so startWorkout goes straight to counting, and a
        // result of 120 gives a first set of 95.
        AppPrefs.setWorkoutHintShown(app, false);
        AppPrefs.setTestResult(app, 1, 120);
        start();
        activity.saveLevelResults(120, 1);
        continueWithProfile();
        mainView().startWorkout(1);
        createStartedService();
        // The screen is made non-interactive, and every media source reports a 500 ms length with
        // no preparation delay, so the player can be prepared and started.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Starting at 94, one jump reaches the target of 95, which vibrates for 1500 ms, takes a
        // wake lock and starts the private mediaPlayer, read here through reflection.
        MainActivity.workoutCounter.setValue(94);
        jump(1);
        assertEquals(95, AppPrefs.getJumpCount(app));
        assertEquals(1500, shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        PowerManager.WakeLock wake = ShadowPowerManager.getLatestWakeLock();
        assertNotNull(wake);
        java.lang.reflect.Field player = JumpCounterService.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) player.get(service.get())).getState());
        // Going past the target to 96 takes no new wake lock, so the alert fires only once.
        jump(1);
        assertEquals(96, AppPrefs.getJumpCount(app));
        assertSame(wake, ShadowPowerManager.getLatestWakeLock());
    }
}
