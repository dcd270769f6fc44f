/*
 * Builds the workout-plan panel: a title, three day cards and a test card stacked in one
 * RelativeLayout, with a split divider line and a rest label under each day card, all sized from
 * the page height and screen width passed in. refresh() reads the current profile's day completion
 * and summaries from AppPrefs. It picks one shared text size for the day numbers and one for the
 * status lines, pushes them and the button state into every DayCard, then updates the test card's
 * button. onScrolled(fy) maps a screen y coordinate onto the bands between the dividers and asks
 * the matching card to start its workout or the test. Days unlock in order, and each start method
 * re-reads AppPrefs rather than relying on the drawn button.
 */
package com.belritor.jump.ui.workout;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritor.jump.R;
import com.belritor.jump.application.AppInit;
import com.belritor.jump.application.Analytics;
import com.belritor.jump.application.AppPrefs;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.font.FontWeight;
import app.profile.Profile;
import app.profile.ProfileStore;

public class WorkoutPlanView extends RelativeLayout {


    private final int cardHeight;
    /**
     * Receives startWorkout(day) from a day card and startTest() from the test card; this view
     * only decides which one to call.
     */
    private final MainView listener;
    private final MainActivity activity;
    /**
     * Assigned inside TestCard's constructor, not in this class's constructor, so it stays null
     * until the test card has been built.
     */
    private TextView testMessage;
    private DayCard dayOne;
    private DayCard dayTwo;
    private DayCard dayThree;
    private TestCard testCard;
    private ImageView dividerOne;
    private ImageView dividerTwo;
    private ImageView dividerThree;

    /**
     * pageHeight is the pixel height the whole panel must fill, and every card height below
     * derives from it. The constructor ends with refresh(), so the cards show the current
     * profile's state as soon as they exist.
     */
    public WorkoutPlanView(MainActivity activity, MainView listener, int pageHeight) {
        super(activity);

        this.activity = activity;
        this.listener = listener;
        this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.TRANSPARENT);

        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;

        // Title band is 2.3 times its text size, e.g. a 60 px title gives 138 px, leaving room for
        // the bottom-aligned text.
        int titleDisplayHeight = (int) (TabPager.titleTextSize * 2.3);
        TextView titleView = new TextView(activity);
        // Ids only need to differ among this layout's direct children, since RelativeLayout rules
        // refer to siblings: the title is 1, the cards are 100 to 400, and the rest labels and
        // dividers are 501 to 509.
        titleView.setId(1);
        titleView.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabPager.titleTextSize);
        titleView.setText(R.string.tab_workout_plan_title);
        titleView.setTextColor(MainActivity.highlightColor);
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, titleDisplayHeight);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        addView(titleView, titleParams);

        // One density-independent pixel rounded to whole pixels, e.g. 3 at density 3.0. In the
        // card height below, a 1600 px page with a 138 px title gives (1600 - 138 - 9) / 4.1 =
        // 354.4, truncated to 354, and dividing by 4.1 rather than 4 leaves about a tenth of a
        // card spare.
        int separatorHeight = (int) Math.round(1f * activity.getResources().getDisplayMetrics().density);

        int margin = (int) (0.05d * screenWidth);

        // Four cards share the space left below the title and the three separators
        this.cardHeight = (int) ((pageHeight - titleDisplayHeight - (separatorHeight * 3)) / 4.1F);

        // 2.8% of the page height, e.g. 1600 gives 44; it is also used as the rest labels' text
        // size.
        int buttonMargin = (int) (pageHeight * 0.028);

        int horizontalMargin = (int) (screenWidth * 0.025d);
        // Pushes each rest label nearly one card height below its anchor, e.g. 354 - 44 * 0.65 =
        // 325.4, truncated to 325. The label therefore lands near the bottom of the next card,
        // level with the divider that follows it.
        int topMargin = (int) (cardHeight - buttonMargin * 0.65);

        // Day 1
        dayOne = new DayCard(activity, 1, cardHeight);
        dayOne.setId(100);
        // Cards get the screen width as an explicit pixel size rather than MATCH_PARENT.
        LayoutParams dayOneParams = new LayoutParams(screenWidth, cardHeight);
        dayOneParams.addRule(BELOW, titleView.getId());
        addView(dayOne, dayOneParams);

        TextView restTitleOne = new TextView(activity);
        restTitleOne.setId(501);
        restTitleOne.setTextColor(MainActivity.translucentWhite);
        restTitleOne.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        restTitleOne.setText(R.string.tab_workout_plan_day_rest);
        restTitleOne.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonMargin);
        LayoutParams restOneParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        restOneParams.addRule(BELOW, titleView.getId());
        restOneParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        restOneParams.setMargins(horizontalMargin, topMargin, horizontalMargin, 0);
        addView(restTitleOne, restOneParams);

        // The divider is split around the rest label. This left piece ends at the label's left
        // edge and is inset from the screen's left edge by margin; the right piece mirrors it.
        // Together they draw one translucent white line with a gap where the label sits.
        dividerOne = new ImageView(activity);
        dividerOne.setId(502);
        dividerOne.setBackgroundColor(Color.argb(0x50, 0xff, 0xff, 0xff));
        LayoutParams dividerOneParams = new LayoutParams(LayoutParams.MATCH_PARENT, separatorHeight);
        dividerOneParams.addRule(BELOW, dayOne.getId());
        dividerOneParams.addRule(LEFT_OF, restTitleOne.getId());
        dividerOneParams.leftMargin = margin;
        addView(dividerOne, dividerOneParams);
        ImageView dividerOneRight = new ImageView(activity);
        dividerOneRight.setId(503);
        dividerOneRight.setBackgroundColor(Color.argb(0x50, 0xff, 0xff, 0xff));
        LayoutParams dividerOneRightParams = new LayoutParams(LayoutParams.MATCH_PARENT, separatorHeight);
        dividerOneRightParams.addRule(BELOW, dayOne.getId());
        dividerOneRightParams.addRule(RIGHT_OF, restTitleOne.getId());
        dividerOneRightParams.rightMargin = margin;
        addView(dividerOneRight, dividerOneRightParams);

        // Day 2
        dayTwo = new DayCard(activity, 2, cardHeight);
        dayTwo.setId(200);
        LayoutParams dayTwoParams = new LayoutParams(screenWidth, cardHeight);
        // Day two hangs off the left divider piece, so moving dividerOne moves every card below
        // it; days three and the test card chain the same way.
        dayTwoParams.addRule(BELOW, dividerOne.getId());
        addView(dayTwo, dayTwoParams);

        TextView restTitleTwo = new TextView(activity);
        restTitleTwo.setId(504);
        restTitleTwo.setTextColor(MainActivity.translucentWhite);
        restTitleTwo.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        restTitleTwo.setText(R.string.tab_workout_plan_day_rest);
        restTitleTwo.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonMargin);
        LayoutParams restTwoParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Anchored below day one, not below the first divider. With topMargin this puts the label
        // near the bottom of day two, in the same way the first label is anchored to the title.
        restTwoParams.addRule(BELOW, dayOne.getId());
        restTwoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        restTwoParams.setMargins(horizontalMargin, topMargin, horizontalMargin, 0);
        addView(restTitleTwo, restTwoParams);

        dividerTwo = new ImageView(activity);
        dividerTwo.setId(505);
        dividerTwo.setBackgroundColor(Color.argb(0x50, 0xff, 0xff, 0xff));
        LayoutParams dividerTwoParams = new LayoutParams(LayoutParams.MATCH_PARENT, separatorHeight);
        dividerTwoParams.addRule(BELOW, dayTwo.getId());
        dividerTwoParams.addRule(LEFT_OF, restTitleTwo.getId());
        dividerTwoParams.leftMargin = margin;
        addView(dividerTwo, dividerTwoParams);
        ImageView dividerTwoRight = new ImageView(activity);
        dividerTwoRight.setId(506);
        dividerTwoRight.setBackgroundColor(Color.argb(0x50, 0xff, 0xff, 0xff));
        LayoutParams dividerTwoRightParams = new LayoutParams(LayoutParams.MATCH_PARENT, separatorHeight);
        dividerTwoRightParams.addRule(BELOW, dayTwo.getId());
        dividerTwoRightParams.addRule(RIGHT_OF, restTitleTwo.getId());
        dividerTwoRightParams.rightMargin = margin;
        addView(dividerTwoRight, dividerTwoRightParams);

        // Day 3
        dayThree = new DayCard(activity, 3, cardHeight);
        dayThree.setId(300);
        LayoutParams dayThreeParams = new LayoutParams(screenWidth, cardHeight);
        dayThreeParams.addRule(BELOW, dividerTwo.getId());
        addView(dayThree, dayThreeParams);

        TextView restTitleThree = new TextView(activity);
        restTitleThree.setId(507);
        restTitleThree.setTextColor(MainActivity.translucentWhite);
        restTitleThree.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        restTitleThree.setText(R.string.tab_workout_plan_day_rest);
        restTitleThree.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonMargin);
        LayoutParams restThreeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        restThreeParams.addRule(BELOW, dayTwo.getId());
        restThreeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        restThreeParams.setMargins(horizontalMargin, topMargin, horizontalMargin, 0);
        addView(restTitleThree, restThreeParams);

        dividerThree = new ImageView(activity);
        dividerThree.setId(508);
        dividerThree.setBackgroundColor(Color.argb(0x50, 0xff, 0xff, 0xff));
        LayoutParams dividerThreeParams = new LayoutParams(LayoutParams.MATCH_PARENT, separatorHeight);
        dividerThreeParams.addRule(BELOW, dayThree.getId());
        dividerThreeParams.addRule(LEFT_OF, restTitleThree.getId());
        dividerThreeParams.leftMargin = margin;
        addView(dividerThree, dividerThreeParams);
        ImageView dividerThreeRight = new ImageView(activity);
        dividerThreeRight.setId(509);
        dividerThreeRight.setBackgroundColor(Color.argb(0x50, 0xff, 0xff, 0xff));
        LayoutParams dividerThreeRightParams = new LayoutParams(LayoutParams.MATCH_PARENT, separatorHeight);
        dividerThreeRightParams.addRule(BELOW, dayThree.getId());
        dividerThreeRightParams.addRule(RIGHT_OF, restTitleThree.getId());
        dividerThreeRightParams.rightMargin = margin;
        addView(dividerThreeRight, dividerThreeRightParams);

        // Test
        testCard = new TestCard(activity, cardHeight);
        testCard.setId(400);
        LayoutParams testCardParams = new LayoutParams(screenWidth, cardHeight);
        testCardParams.addRule(BELOW, dividerThree.getId());
        addView(testCard, testCardParams);

        // Must come after all four cards are created, since refresh() calls into each of them.
        refresh();

    }

    /**
     * Recomputes text sizes and button states from AppPrefs for the current profile. It runs once
     * from the constructor and whenever a caller needs the cards to reflect new progress.
     */
    public void refresh() {

        int width = activity.getResources().getDisplayMetrics().widthPixels;

        // 40% of a card, e.g. 354 gives 141 px, which is the height the day numbers must fit.
        int titlePx = (int) (cardHeight * 0.4);

        float titleWidth = 0.15f * width;
        // A single character is fitted into the 15%-wide left column, e.g. 162 px on a 1080 px
        // screen, so every day number gets the same size whatever its digit.
        float titleTextSize = activity.fitTextSize("X", titlePx, (int) titleWidth, FontWeight.LIGHT.getTypeface(activity));

        String dayOneSummary;
        String dayTwoSummary;
        String dayThreeSummary;

        // Every AppPrefs read below is keyed by this profile's id.
        Profile p = ProfileStore.getCurrent();

        // Picks the same text that DayCard.updateLabels will show, so the size is fitted to the
        // strings actually drawn.
        if (AppPrefs.isDayCompleted(activity, p.getProfileId(), 1)) {
            dayOneSummary = AppPrefs.getCompletedSummary(activity, p.getProfileId(), 1);
        } else {
            dayOneSummary = AppPrefs.getDaySummary(activity, p.getProfileId(), 1);
        }
        if (AppPrefs.isDayCompleted(activity, p.getProfileId(), 2)) {
            dayTwoSummary = AppPrefs.getCompletedSummary(activity, p.getProfileId(), 2);
        } else {
            dayTwoSummary = AppPrefs.getDaySummary(activity, p.getProfileId(), 2);
        }
        if (AppPrefs.isDayCompleted(activity, p.getProfileId(), 3)) {
            dayThreeSummary = AppPrefs.getCompletedSummary(activity, p.getProfileId(), 3);
        } else {
            dayThreeSummary = AppPrefs.getDaySummary(activity, p.getProfileId(), 3);
        }

        // Longest by character count. Because of >=, ties go to the later day, e.g. lengths 20, 24
        // and 24 select day three.
        String longestSummary = dayOneSummary;
        if (dayTwoSummary.length() >= longestSummary.length())
            longestSummary = dayTwoSummary;
        if (dayThreeSummary.length() >= longestSummary.length())
            longestSummary = dayThreeSummary;

        float rightWidth = 0.6f * width;
        // One size fitted to the longest summary in 60% of the screen width is shared by all three
        // status lines, so they match and the longest one still fits.
        float statusTextSize = activity.fitTextSize(longestSummary, titlePx, rightWidth, FontWeight.LIGHT.getTypeface(activity));

        dayOne.updateLabels(titleTextSize, statusTextSize);
        dayTwo.updateLabels(titleTextSize, statusTextSize);
        dayThree.updateLabels(titleTextSize, statusTextSize);
        testCard.updateButtonImage();
    }

    /**
     * fy is compared with getLocationOnScreen results, so it must be a screen y coordinate. Bands
     * run from day one's top to the first divider, then between successive dividers, and below the
     * third divider for the test card. The comparisons are strict, so fy exactly on a boundary
     * starts nothing, and the bands do not overlap, so at most one start happens per call.
     */
    public void onScrolled(float fy) {

        // One array is reused for every lookup, and only the y entry is read after each call
        // overwrites it.
        int[] locInWindow = new int[]{0, 0};
        dayOne.getLocationOnScreen(locInWindow);
        int dayOneY = locInWindow[1];
        dividerOne.getLocationOnScreen(locInWindow);
        int dayOneSeparatorY = locInWindow[1];
        dividerTwo.getLocationOnScreen(locInWindow);
        int dayTwoSeparatorY = locInWindow[1];
        dividerThree.getLocationOnScreen(locInWindow);
        int dayThreeSeparatorY = locInWindow[1];

        if (fy > dayOneY && fy < dayOneSeparatorY) {
            dayOne.startWorkoutIfUnlocked();
        }
        if (fy > dayOneSeparatorY && fy < dayTwoSeparatorY) {
            dayTwo.startWorkoutIfUnlocked();
        }
        if (fy > dayTwoSeparatorY && fy < dayThreeSeparatorY) {
            dayThree.startWorkoutIfUnlocked();
        }
        if (fy > dayThreeSeparatorY) {
            testCard.startTestIfReady();
        }

    }

    /**
     * One row of the plan: a day number above the word for day in a left column, a summary line in
     * the middle, a rest time under it, and a start/done button on the right whose image encodes
     * the day's state.
     */
    private class DayCard extends RelativeLayout {

        private final TextView restText;
        private final TextView dayNumber;
        private final TextView statusText;
        private final ImageView button;
        /**
         * Day index 1 to 3, used as the AppPrefs key and, minus one, to find the day that must be
         * completed first.
         */
        private int day;

        /**
         * Sizes are fractions of cardHeight, e.g. 354 gives a 141 px title column height, 63 px
         * small text, a 230 by 110 px button and a 35 px vertical margin. The left column is 15%
         * of the screen width, e.g. 162 px on 1080.
         */
        public DayCard(MainActivity activity, int number, int cardHeight) {
            super(activity);
            day = number;
            int width = activity.getResources().getDisplayMetrics().widthPixels;

            int margin = (int) (0.05d * width);

            int titlePx = (int) (cardHeight * 0.4);
            int titleSmallPx = (int) (cardHeight * 0.18);

            int buttonHeight = (int) (cardHeight * 0.65);
            int buttonWidth = (int) (buttonHeight * 0.48);
            int buttonMargin = (int) (cardHeight * 0.1);
            int titleWidth = (int) (0.15f * width);

            String dayString = activity.getString(R.string.tab_workout_plan_day);

            // Fits the word into the small-text height and column width. The same size is reused
            // for the rest text so the two bottom labels match.
            int titleFont = (int) activity.fitTextSize(dayString, titleSmallPx, titleWidth, FontWeight.LIGHT.getTypeface(activity));

            TextView dayTv = new TextView(activity);
            dayTv.setId(10);
            dayTv.setTypeface(FontWeight.LIGHT.getTypeface(activity));
            dayTv.setTextColor(MainActivity.translucentWhite);
            dayTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleFont);
            dayTv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            dayTv.setText(R.string.tab_workout_plan_day);
            LayoutParams titleParams = new LayoutParams(titleWidth, titlePx);
            titleParams.setMargins(margin, 0, 0, 0);
            titleParams.addRule(ALIGN_PARENT_LEFT);
            titleParams.addRule(ALIGN_PARENT_BOTTOM);

            addView(dayTv, titleParams);

            // Its text size is set only by updateLabels. It fills the column above the bottom
            // label, down from buttonMargin.
            dayNumber = new TextView(activity);
            dayNumber.setId(11);
            dayNumber.setTypeface(FontWeight.LIGHT.getTypeface(activity));
            dayNumber.setTextColor(MainActivity.translucentWhite);
            dayNumber.setGravity(Gravity.CENTER);
            dayNumber.setAllCaps(true);
            dayNumber.setText(String.valueOf(number));
            LayoutParams numberParams = new LayoutParams(titleWidth, LayoutParams.MATCH_PARENT);
            numberParams.setMargins(margin, buttonMargin, 0, 0);
            numberParams.addRule(ALIGN_PARENT_LEFT);
            numberParams.addRule(ABOVE, dayTv.getId());
            addView(dayNumber, numberParams);

            // Starts with the start image; updateLabels swaps it for done or transparent according
            // to progress.
            button = new ImageView(activity);
            button.setId(12);
            button.setImageResource(R.mipmap.btnstart);
            button.setScaleType(ImageView.ScaleType.CENTER_CROP);
            button.setAlpha(0.8f);
            LayoutParams buttonParams = new LayoutParams(buttonWidth, buttonHeight);
            buttonParams.addRule(ALIGN_PARENT_RIGHT);
            buttonParams.addRule(CENTER_VERTICAL);
            buttonParams.setMargins(0, 0, margin / 2, buttonMargin);

            addView(button, buttonParams);

            restText = new TextView(activity);
            restText.setId(13);
            restText.setTypeface(FontWeight.LIGHT.getTypeface(activity));
            restText.setTextColor(MainActivity.translucentWhite);
            restText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleFont);
            restText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            LayoutParams centerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, titlePx);
            centerParams.setMargins(margin / 2, 0, 0, 0);
            centerParams.addRule(RIGHT_OF, dayTv.getId());
            centerParams.addRule(ALIGN_PARENT_BOTTOM);
            addView(restText, centerParams);

            // Fills the space between the left column and the button, above the rest text. Its
            // size comes from updateLabels so all three cards share one value.
            statusText = new TextView(activity);
            statusText.setId(15);
            statusText.setTypeface(FontWeight.LIGHT.getTypeface(activity));
            statusText.setTextColor(MainActivity.translucentWhite);
            statusText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            LayoutParams mainParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mainParams.setMargins(margin / 2, buttonMargin, 0, 0);
            mainParams.addRule(RIGHT_OF, dayTv.getId());
            mainParams.addRule(LEFT_OF, button.getId());
            mainParams.addRule(ABOVE, restText.getId());
            addView(statusText, mainParams);

        }

        /**
         * Does nothing for a completed day, or for a day after day 1 whose previous day is not
         * completed. Otherwise it starts that day's workout.
         */
        public void startWorkoutIfUnlocked() {
            Profile p = ProfileStore.getCurrent();
            if (!AppPrefs.isDayCompleted(activity, p.getProfileId(), day)) {
                if (day != 1) {
                    if (!AppPrefs.isDayCompleted(activity, p.getProfileId(), day - 1))
                        return;
                }
                // The workout is handed to the listener first, then the start is logged, a session
                // is marked as started, and the activity shows only its top panel.
                listener.startWorkout(day);
                Analytics.logEvent(activity, "WORKOUT_STARTED");
                AppInit.onSessionStarted(activity);
                activity.showTopPanelOnly();
            }
        }

        /**
         * Reloads the rest time, summary and button image for this day, then applies the shared
         * sizes computed by the outer refresh().
         */
        public void updateLabels(float titleSize, float statusSize) {

            Profile p = ProfileStore.getCurrent();
            int restSeconds = AppPrefs.getRestSeconds(activity, p.getProfileId(), day);
            // Rest label is the localised word plus the formatted rest seconds for this profile
            // and day.
            String restStr = activity.getString(R.string.tab_workout_plan_rest) + " " + MainActivity.formatTime(restSeconds);
            restText.setText(restStr);

            // Single line, so the status text is drawn at the size fitted for one line in the
            // outer refresh().
            statusText.setSingleLine(true);
            statusText.setMaxLines(1);

            String text;
            // Three states: completed shows the completed summary and the done image; unlocked,
            // meaning day 1 or the previous day completed, shows the day summary and the start
            // image; locked shows the day summary with a transparent image.
            if (AppPrefs.isDayCompleted(activity, p.getProfileId(), day)) {
                text = AppPrefs.getCompletedSummary(activity, p.getProfileId(), day);
                statusText.setText(text);
                button.setImageResource(R.mipmap.btndone);
            } else {
                if (day == 1 || AppPrefs.isDayCompleted(activity, p.getProfileId(), day - 1)) {
                    text = AppPrefs.getDaySummary(activity, p.getProfileId(), day);
                    statusText.setText(text);
                    button.setImageResource(R.mipmap.btnstart);
                } else {
                    text = AppPrefs.getDaySummary(activity, p.getProfileId(), day);
                    statusText.setText(text);
                    // The transparent image hides the button but keeps its fixed-size slot, so the
                    // status text keeps the same width in every state.
                    button.setImageResource(R.mipmap.transparent);
                }
            }

            dayNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, statusSize);
            // Requests a redraw after the text and images change.
            invalidate();
        }
    }

    /**
     * Final row: a test icon above a fitted label on the left, a message in the middle and a start
     * button on the right, enabled only after all three days.
     */
    private class TestCard extends RelativeLayout {

        /**
         * Has no image until updateButtonImage runs, which refresh() does at the end of the outer
         * constructor.
         */
        private ImageView button;

        public TestCard(final MainActivity activity, int cardHeight) {
            super(activity);
            int width = activity.getResources().getDisplayMetrics().widthPixels;

            int margin = (int) (0.05d * width);

            int titlePx = (int) (cardHeight * 0.4);
            int titleSmallPx = (int) (cardHeight * 0.18);

            // Same 15% width as the day cards' left column, so the icon lines up with the day
            // numbers.
            int imageWidth = (int) (width * 0.15f);
            int buttonHeight = (int) (cardHeight * 0.65);
            int buttonWidth = (int) (buttonHeight * 0.48d);
            int buttonMargin = (int) (cardHeight * 0.1);

            // Fits the test label into the small-text height and the icon column width.
            int titleFont = (int) activity.fitTextSize(activity.getString(R.string.tab_workout_plan_test), titleSmallPx, imageWidth, FontWeight.LIGHT.getTypeface(activity));

            TextView testTitle = new TextView(activity);
            testTitle.setId(10);
            testTitle.setTypeface(FontWeight.LIGHT.getTypeface(activity));
            testTitle.setTextColor(MainActivity.translucentWhite);
            testTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleFont);
            testTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            testTitle.setText(R.string.tab_workout_plan_test);
            LayoutParams titleParams = new LayoutParams(imageWidth, titlePx);
            titleParams.setMargins(margin, 0, 0, 0);
            titleParams.addRule(ALIGN_PARENT_LEFT);
            titleParams.addRule(ALIGN_PARENT_BOTTOM);

            addView(testTitle, titleParams);

            ImageView icon = new ImageView(activity);
            icon.setId(21);
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            icon.setImageResource(R.mipmap.imgtest);
            LayoutParams iconParams = new LayoutParams(imageWidth, LayoutParams.MATCH_PARENT);
            iconParams.addRule(ALIGN_PARENT_LEFT);
            iconParams.addRule(CENTER_VERTICAL);
            iconParams.addRule(ABOVE, testTitle.getId());
            iconParams.setMargins(margin, buttonMargin, 0, 0);
            addView(icon, iconParams);

            button = new ImageView(activity);
            button.setId(12);
            button.setScaleType(ImageView.ScaleType.CENTER_CROP);
            button.setAlpha(0.8f);
            LayoutParams buttonParams = new LayoutParams(buttonWidth, buttonHeight);
            buttonParams.addRule(ALIGN_PARENT_RIGHT);
            buttonParams.addRule(CENTER_VERTICAL);
            buttonParams.setMargins(0, 0, margin / 2, buttonMargin);

            addView(button, buttonParams);

            // Assigns the outer class's field rather than a local, so the message view can be
            // reached from the outer class.
            testMessage = new TextView(activity);
            testMessage.setId(16);
            testMessage.setTypeface(FontWeight.LIGHT.getTypeface(activity));
            testMessage.setTextColor(MainActivity.translucentWhite);
            // Uses the small-text height directly, without fitting it to the available width.
            testMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSmallPx);
            testMessage.setGravity(Gravity.TOP | Gravity.LEFT);
            testMessage.setText(R.string.tab_workout_test_message);
            LayoutParams statusParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Top margin is 1.2 times buttonMargin, e.g. 35 gives 42 px, and the right margin
            // keeps the message clear of the button.
            statusParams.setMargins(margin / 2, (int) (buttonMargin * 1.2), margin, 0);
            statusParams.addRule(RIGHT_OF, icon.getId());
            statusParams.addRule(LEFT_OF, button.getId());
            statusParams.addRule(ALIGN_PARENT_TOP);
            addView(testMessage, statusParams);

        }

        /**
         * Starts the test only when days 1, 2 and 3 are all completed, read fresh from AppPrefs.
         */
        public void startTestIfReady() {
            Profile p = ProfileStore.getCurrent();
            boolean ready = AppPrefs.isDayCompleted(activity, p.getProfileId(), 1) && AppPrefs.isDayCompleted(activity, p.getProfileId(), 2) && AppPrefs.isDayCompleted(activity, p.getProfileId(), 3);
            if (ready) {
                listener.startTest();
                // A test counts as already completed only when both the test status and the result
                // status equal 1. In that case the test still starts, but no start is logged and
                // no session is marked.
                boolean completed = AppPrefs.getTestStatus(activity, p.getProfileId()) == 1 && AppPrefs.getTestResultStatus(activity, p.getProfileId()) == 1;
                if (!completed) {
                    Analytics.logEvent(activity, "TEST_STARTED");
                    AppInit.onSessionStarted(activity);
                }
            }
        }

        /**
         * Uses the same readiness rule as startTestIfReady. The button shows the start image when
         * ready, otherwise a transparent image that keeps its slot.
         */
        public void updateButtonImage() {
            Profile p = ProfileStore.getCurrent();
            boolean ready = AppPrefs.isDayCompleted(activity, p.getProfileId(), 1) && AppPrefs.isDayCompleted(activity, p.getProfileId(), 2) && AppPrefs.isDayCompleted(activity, p.getProfileId(), 3);
            button.setImageResource(ready ? R.mipmap.btnstart : R.mipmap.transparent);
        }
    }

}
