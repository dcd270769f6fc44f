/*
 * Hosts the app's single screen: a header panel above a tab pager, plus a floating badge that
 * opens the purchase dialog. onCreate builds the layout, records the first launch, requests ad
 * consent and then restores any running counter session or a reminder-selected profile. The test
 * and workout completion handlers write results, levels, cycles and targets through AppPrefs for
 * the current profile, then refresh the header and pager pages and show a result dialog. Static
 * flags and ValuePicker references let counter updates posted from a Handler reach the visible
 * picker only while the activity is resumed and a workout is active.
 */
package com.belritor.jump.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.billing.BillingClient;
import app.billing.ProductIds;
import app.billing.PurchaseDialog;
import app.gdpr.GdprDialog;
import app.levels.Level;
import app.levels.LevelData;
import app.profile.JumpProfile;
import app.profile.Profile;
import app.profile.ProfileStore;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.belritor.jump.R;
import com.belritor.jump.application.AppInit;
import com.belritor.jump.application.AppPrefs;
import com.belritor.jump.application.Analytics;
import com.belritor.jump.application.UpdateChecker;
import com.belritor.jump.reminders.ReminderDay;
import com.belritor.jump.services.JumpCounterService;
import com.belritor.jump.ui.dialog.LeaderboardApi;
import com.belritor.jump.ui.dialogs.CongratsDialog;
import com.belritor.jump.ui.dialogs.RateDialog;
import com.belritor.jump.ui.dialogs.TestCompleteDialog;
import com.belritor.jump.ui.dialogs.WorkoutCompleteDialog;
import com.belritor.jump.ui.font.FontWeight;
import com.belritor.jump.ui.workout.HeaderView;
import com.belritor.jump.ui.workout.MainView;
import com.belritor.jump.ui.workout.TabPager;
import com.belritor.jump.ui.workout.ValuePicker;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    private HeaderView topPanel;
    private TabPager pager;
    private ImageView adBadge;

    /**
     * Builds the whole view tree and assigns the outer topPanel, pager and adBadge fields, so it
     * must be constructed before any method that touches them.
     */
    public class ContentLayout extends RelativeLayout {
        public ContentLayout() {
            super(MainActivity.this);
            setBackgroundColor(backgroundColor);

            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getUsableHeight();
            // The header takes a 16:9 share of the screen width, e.g. 1080 px wide gives (1080 /
            // 16) * 9 = 607.5, truncated to 607 px.
            int topPanelHeight = (int) ((width / 16f) * 9f);

            // Converts 40 dp and 20 dp to pixels, e.g. 80 px and 40 px at density 2.0.
            int imageSize = (int) (40 * getResources().getDisplayMetrics().density);
            int imageMargin = (int) (20 * getResources().getDisplayMetrics().density);

            topPanel = new HeaderView(MainActivity.this, topPanelHeight);
            // The ids are needed so the pager's BELOW rule can refer to the header.
            topPanel.setId(100);
            addView(topPanel);

            // The pager gets the usable height left under the header, e.g. 2000 - 607 = 1393 px.
            pager = new TabPager(MainActivity.this, height - topPanelHeight);
            pager.setId(200);

            RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            pagerParams.addRule(RelativeLayout.BELOW, topPanel.getId());
            addView(pager, pagerParams);

            adBadge = new ImageView(MainActivity.this);
            adBadge.setId(300);
            adBadge.setScaleType(ImageView.ScaleType.FIT_XY);
            adBadge.setImageResource(R.mipmap.noads);
            // Starts hidden; showAdBadge reveals it only while ads have not been removed.
            adBadge.setVisibility(View.GONE);
            LayoutParams imageParams = new LayoutParams(imageSize, imageSize);
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            imageParams.setMargins(0, 0, imageMargin, imageMargin);
            addView(adBadge, imageParams);

            adBadge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PurchaseDialog purchaseDialog = new PurchaseDialog(MainActivity.this);
                    purchaseDialog.show();
                }
            });
        }
    }

    public final static int highlightColor = Color.argb(225, 253, 231, 76);
    public final static int translucentWhite = Color.argb(175, 255, 255, 255);
    public final static int backgroundColor = Color.rgb(35, 38, 40);
    public final static int accentColor = highlightColor;
    public final static int textColor = translucentWhite;
    /**
     * Holds the result of the most recent fitTextSize call.
     */
    private float measuredTextSize;

    /**
     * Both flags gate postCounterValue; counterActive is volatile so a write from onPause or
     * onResume is seen by whatever thread posts counter values.
     */
    public static boolean resumed = true;
    public BillingClient resultListener;

    public static volatile boolean counterActive = false;
    public static ValuePicker workoutCounter;
    public static ValuePicker levelCounter;

    /**
     * The first check avoids posting while paused or idle; the null checks inside run repeat at
     * execution time because the matching picker may be unset by then. Any exception from setValue
     * is swallowed, so a failed update is just dropped.
     */
    public static void postCounterValue(Handler handler, final int value, final boolean isWorkout) {
        if (resumed && counterActive) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ValuePicker picker;
                        if (isWorkout) {
                            if (workoutCounter == null)
                                return;
                            picker = workoutCounter;
                        } else {
                            if (levelCounter == null)
                                return;
                            picker = levelCounter;
                        }
                        picker.setValue(value);
                    } catch (Exception e) {
                        // Ignored.
                    }
                }
            });
        }
    }

    /**
     * Pads minutes and seconds to two digits, e.g. 125 gives 2 and 5, so "02:05", while 600 gives
     * "10:00" and 6000 gives "100:00".
     */
    public static String formatTime(int timeInSeconds) {
        long minutes = timeInSeconds / 60;
        long seconds = timeInSeconds - minutes * 60;
        String timerText = (minutes >= 10) ? String.valueOf(minutes) : "0" + minutes;
        timerText += ":";
        timerText += (seconds >= 10) ? String.valueOf(seconds) : "0" + seconds;
        return timerText;
    }

    /**
     * Subtracts the status bar height only when the platform dimension resource exists; an id of 0
     * means it was not found and the full height is used.
     */
    private int getUsableHeight() {
        int height = getResources().getDisplayMetrics().heightPixels;
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0)
            height -= getResources().getDimensionPixelSize(id);
        return height;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Must run before resetScreen and restoreSession, which use the views this layout creates.
        setContentView(new ContentLayout());

        long launchDate = AppPrefs.getFirstLaunchTime(this);
        // A stored value of 0 means no first launch time has been saved yet, so it is written only
        // once.
        if (launchDate == 0) {
            AppPrefs.setFirstLaunchTime(this, System.currentTimeMillis());
        }

        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-0000000000000000"};
        // Both the success and the failure callback apply the stored consent and analytics
        // choices, so they take effect even when the consent update fails.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                setupConsentAndAnalytics();
            }

            @Override
            public void onFailedToUpdateConsentInfo(String s) {
                setupConsentAndAnalytics();
            }
        });

        // Resets to the profile view on page 0 first; restoreSession may then switch to the
        // workout or test page.
        resetScreen(true);
        restoreSession();

        AppInit.init(this);

        UpdateChecker.checkForUpdate(this);
    }

    private void restoreSession() {
        // A running counter service carries its own profile, which becomes current before the
        // workout or test page is resumed, skipping the reminder check.
        if (JumpCounterService.isRunning()) {
            Profile profile = JumpCounterService.profile;
            ProfileStore.setCurrent(profile);

            advanceLevel();

            if (AppPrefs.isWorkoutMode(this))
                showWorkoutPage();
            else
                showTestPage();
            return;
        }

        Intent intent = getIntent();
        boolean launchedFromReminder = (intent != null && intent.hasExtra("REMINDER") && intent.hasExtra("PROFILE"));

        if (launchedFromReminder) {
            int profileCode = intent.getIntExtra("PROFILE", JumpProfile.MAIN_PROFILE.getCode());
            Profile launchProfile = null;
            // The loop does not stop at a match, so with duplicate ids the last matching profile
            // is used; with no match the current profile is left unchanged.
            for (Profile profile: ProfileStore.getAll(this)) {
                if (profile.getProfileId() == profileCode) {
                    launchProfile = profile;
                }
            }
            if (launchProfile != null) {
                ProfileStore.setCurrent(launchProfile);
                advanceLevel();
            }
        }
    }

    private void setupConsentAndAnalytics() {
        // Shows the consent dialog when still pending, then sets the ad consent status and
        // analytics collection from the saved preferences.
        if (AppPrefs.isGdprDialogPending(this)) {
            GdprDialog gdprDialog = new GdprDialog(this);
            gdprDialog.show();
        }

        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        consentInformation.setConsentStatus(AppPrefs.isPersonalizedAdsAllowed(this) ? ConsentStatus.PERSONALIZED : ConsentStatus.NON_PERSONALIZED);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setAnalyticsCollectionEnabled(AppPrefs.isAnalyticsAllowed(this));
    }

    public void rescheduleReminders() {
        // Stops any active workout before rescheduling reminders and returning to the profile
        // screen.
        pager.stopWorkout();
        ReminderDay.rescheduleAll(this);
        resetScreen(true);
    }

    public void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showToast(int msgId) {
        Toast toast = Toast.makeText(this, msgId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public float fitTextSize(String text, float height, float width) {
        return fitTextSize(text, height, width, FontWeight.LIGHT.getTypeface(this));
    }

    /**
     * Returns the largest whole size whose text width and line height are both strictly below the
     * bounds, e.g. height 100 searches sizes 1 to 100. If nothing fits, or height is below 1 so
     * the loop never runs, it returns 1.
     */
    public float fitTextSize(String text, float height, float width, Typeface typeface) {
        int minSize = 1;
        int maxSize = (int) height;
        measuredTextSize = minSize;
        Paint paint = new Paint();
        paint.setTextSize(measuredTextSize);
        paint.setTypeface(typeface);
        paint.setAntiAlias(true);

        // Binary search for the largest text size that fits both bounds.
        while (minSize <= maxSize) {
            int midSize = (minSize + maxSize) / 2;
            paint.setTextSize(midSize);
            float fullWidth = paint.measureText(text);
            float fullHeight = paint.descent() - paint.ascent();

            if (fullWidth < width && fullHeight < height) {
                measuredTextSize = midSize;
                minSize = midSize + 1;
            } else {
                maxSize = midSize - 1;
            }
        }
        return measuredTextSize;
    }

    public void showTopPanelOnly() {
        topPanel.showCounterView();
        hideAdBadge();
    }

    public void updateTopPanel(int page) {
        topPanel.highlightTile(page);
    }

    /**
     * Sets the start time only on first use, stores the level derived from the saved test result
     * and stores the next level's score as the target. At LEVEL20 the target stays the score of
     * LEVEL20 itself. Then it refreshes the header and every pager page.
     */
    public void advanceLevel() {
        Profile profile = ProfileStore.getCurrent();
        if (AppPrefs.getStartTime(this, profile.getProfileId()) == 0)
            AppPrefs.setStartTime(this, profile.getProfileId(), System.currentTimeMillis());

        Level level = Level.levelFor(profile, AppPrefs.getTestResult(this, profile.getProfileId()));
        int currentLevelId = level.getNumber();
        AppPrefs.setLevel(this, profile.getProfileId(), currentLevelId);

        if (level != Level.LEVEL20)
            level = Level.fromNumber(currentLevelId + 1);

        int score = Level.scoreFor(level, profile);
        AppPrefs.setNextLevelTarget(this, profile.getProfileId(), score);
        topPanel.refresh();
        topPanel.showPage(0);
        pager.goalsPage.refresh();
        pager.statsPage.refresh();
        pager.leaderboardPage.refresh();
        pager.reminderPage.refresh();
        pager.workoutPage.onLevelChanged();
        showAdBadge();
    }

    public void resetProgress() {
        // Stops a running workout before the stored progress is wiped.
        pager.stopWorkout();
        AppPrefs.resetProgress(this, ProfileStore.getCurrent());
        topPanel.refresh();
        pager.workoutPage.onProgressReset();
        pager.goalsPage.refresh();
        pager.statsPage.refresh();
        pager.leaderboardPage.refresh();
        pager.reminderPage.refresh();
    }

    public void showTestPage() {
        topPanel.showPage(0);
        pager.showTest();
        hideAdBadge();
    }

    public void refreshTopPanel() {
        topPanel.showPage(0);
        showAdBadge();
    }

    public void showWorkoutPage() {
        topPanel.showCounterView();
        pager.resumeWorkout();
        hideAdBadge();
    }

    public void selectPage(int page) {
        pager.selectPage(page);
    }

    /**
     * Does nothing when ads were removed, so the badge stays as it was.
     */
    public void showAdBadge() {
        if (!AppPrefs.isAdsRemoved(this))
            adBadge.setVisibility(View.VISIBLE);
    }

    public void hideAdBadge() {
        adBadge.setVisibility(View.GONE);
    }

    /**
     * Also lets the workout page react to the changed ad state.
     */
    public void refreshAdBadge() {
        if (AppPrefs.isAdsRemoved(this))
            hideAdBadge();
        else
            showAdBadge();
        pager.workoutPage.onAdsStateChanged();
    }

    /**
     * Reports whether a workout or test is running in the pager.
     */
    public boolean isOverlayShown() {
        return pager.isWorkoutActive();
    }

    public boolean isProfileScreen() {
        MainView workoutPageView = pager.workoutPage;
        return (workoutPageView.getCurrentState() == MainView.ScreenState.PROFILE);
    }

    public void resetScreen(boolean refresh) {
        topPanel.showIdleView();
        pager.workoutPage.showProfile(refresh);
        pager.selectPage(0);
        hideAdBadge();
    }

    public void saveLevelResults(int result, int profileId) {
        // Stage ids are 1-based, so stage n reads element n - 1; each stage is marked not done,
        // its set values are joined with spaces (e.g. [10, 12, 15] gives "10 12 15", an empty list
        // gives "") and its progress is cleared.
        ArrayList<LevelData> results = JumpProfile.buildSets(profileId, result);
        for (int stageId = 1; stageId <= results.size(); ++stageId) {
            AppPrefs.setWorkoutDone(this, profileId, stageId, false);
            LevelData levelData = results.get(stageId - 1);
            AppPrefs.setWorkoutSetCount(this, profileId, stageId, levelData.getCount());

            ArrayList<Integer> values = levelData.getValues();
            String resultData = "";
            for (int i = 0; i < values.size(); ++i) {
                resultData += values.get(i);
                if (i != values.size() - 1)
                    resultData += " ";
            }
            AppPrefs.setWorkoutSets(this, profileId, stageId, resultData);
            AppPrefs.setWorkoutProgress(this, profileId, stageId, "");
        }
    }

    public void onTestComplete(int count) {
        Analytics.logEvent(this, "TEST_COMPLETE");

        Profile profile = ProfileStore.getCurrent();
        // A zero count is stored as 1.
        if (count == 0)
            count = 1;

        // Stops the counter service and clears the saved count so a later launch does not restore
        // a finished session.
        if (JumpCounterService.isRunning()) {
            stopService(new Intent(this, JumpCounterService.class));
            AppPrefs.setSavedCount(this, 0);
        }
        AppPrefs.setTestResult(this, profile.getProfileId(), count);

        // Appends the new count to the stored test history while the latest result is stored
        // separately.
        ArrayList<Integer> results = AppPrefs.getTestResults(this, profile.getProfileId());
        results.add(count);
        AppPrefs.setTestResults(this, profile.getProfileId(), results);

        // The first workout of the first cycle counts as amateur and never moves to a new cycle,
        // even when the count is below goal.
        boolean isAmateur = AppPrefs.getCycle(this, profile.getProfileId()) == 1 && AppPrefs.getCurrentWorkout(this, profile.getProfileId()) == 1;
        // A test below goal after some training starts the next cycle and sends the workout index
        // back to 1.
        if (!isAmateur && count < profile.getGoal()) {
            int cycle = AppPrefs.getCycle(this, profile.getProfileId()) + 1;
            AppPrefs.setCycle(this, profile.getProfileId(), cycle);
            AppPrefs.setCurrentWorkout(this, profile.getProfileId(), 1);
        }
        // Reads the level stored before this test so it can be compared with the new level below.
        int maxLevelId = AppPrefs.getLevel(this, profile.getProfileId());

        Level level = Level.levelFor(profile, count);
        int currentLevelId = level.getNumber();
        AppPrefs.setLevel(this, profile.getProfileId(), currentLevelId);

        // LEVEL20 has no next level, so its target becomes the profile goal instead of the score
        // of level 21.
        if (level != Level.LEVEL20) {
            int score = Level.scoreFor(Level.fromNumber(currentLevelId + 1), profile);
            AppPrefs.setNextLevelTarget(this, profile.getProfileId(), score);
        } else {
            AppPrefs.setNextLevelTarget(this, profile.getProfileId(), profile.getGoal());
        }

        saveLevelResults(count, profile.getProfileId());
        pager.workoutPage.onTestCompleted();
        topPanel.refresh();
        pager.goalsPage.refresh();
        pager.statsPage.refresh();

        Dialog dialog;
        // A count at or above the profile goal shows the congratulations dialog instead of the
        // level comparison.
        if (count < profile.getGoal()) {
            // 1 when the level went up, -1 when it went down, 0 when unchanged.
            int levelUp = (maxLevelId >= currentLevelId) ? ((maxLevelId > currentLevelId) ? -1 : 0) : 1;
            dialog = new TestCompleteDialog(this, levelUp);
        } else {
            dialog = new CongratsDialog(this);
        }
        dialog.show();

        // Submits the leaderboard score only when the leaderboard is enabled, after the dialog is
        // shown.
        if (AppPrefs.isLeaderboardEnabled(this))
            LeaderboardApi.submitScore(this, AppPrefs.getLeaderboardScore(this), null);
    }

    public void onWorkoutComplete(int count) {
        Profile profile = ProfileStore.getCurrent();
        Analytics.logEvent(this, "WORKOUT_COMPLETE");

        if (JumpCounterService.isRunning()) {
            stopService(new Intent(this, JumpCounterService.class));
            AppPrefs.setSavedCount(this, 0);
        }
        // Workout ids run 1 to 3; each completion moves to the next one, so 1 becomes 2 and 2
        // becomes 3, while 3 stays 3.
        int workoutId = AppPrefs.getCurrentWorkout(this, profile.getProfileId());

        // The count is appended to the stored workout history and the workout is marked done
        // before the index advances.
        ArrayList<Integer> results = AppPrefs.getWorkoutResults(this, profile.getProfileId());
        results.add(count);
        AppPrefs.setWorkoutResults(this, profile.getProfileId(), results);
        AppPrefs.setWorkoutDone(this, profile.getProfileId(), workoutId, true);
        if (workoutId < 3)
            ++workoutId;
        AppPrefs.setCurrentWorkout(this, profile.getProfileId(), workoutId);

        pager.workoutPage.onWorkoutCompleted();
        topPanel.showPage(0);
        topPanel.refresh();
        pager.statsPage.refresh();
        showAdBadge();

        Dialog dialog = new WorkoutCompleteDialog(this, count);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards only results whose request code matches the billing request code, and only when
        // a listener is set.
        if (requestCode == ProductIds.getRequestCode()) {
            if (resultListener != null)
                resultListener.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Each press handles one step in this order: return to the first tab, confirm interrupting
        // an active workout, go back to the profile view, offer the rating dialog once, and only
        // then finish.
        if (pager.getCurrentItem() != 0) {
            pager.setCurrentItem(0);
        } else if (pager.isWorkoutActive()) {
            pager.confirmInterrupt();
        } else if (!isProfileScreen()) {
            resetScreen(false);
        } else if (!AppPrefs.isAppRated(this)) {
            RateDialog.showRateDialog(this);
        } else {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // Turns off postCounterValue while the activity is in the background.
        counterActive = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Updates dropped during the pause are made up here by setting the picker to the saved
        // count; the picker depends on the stored workout mode, and a null picker or any exception
        // leaves it unchanged.
        counterActive = pager.isWorkoutActive();

        if (counterActive) {
            try {
                ValuePicker picker;
                if (AppPrefs.isWorkoutMode(this)) {
                    if (workoutCounter != null)
                        picker = workoutCounter;
                    else return;
                } else {
                    if (levelCounter != null)
                        picker = levelCounter;
                    else return;
                }
                picker.setValue(AppPrefs.getSavedCount(this));
            } catch (Exception e) {
                // Ignored.
            }
        }
    }
}
