/*
 * Builds the goals tab and fills it from stored data. The constructor only lays out the views,
 * with a value column on the left and a percent column on the right of each row; refresh() must
 * run to put numbers in them. It reads the current goal and progress from AppPrefs and the main
 * goal from the current profile, writes both values and percentages, and shows or hides the
 * completion label. The value, percent and completion views are fields for that reason, while the
 * captions are fixed after construction.
 */
package com.belritor.jump.ui.workout;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.profile.Profile;
import app.profile.ProfileStore;
import com.belritor.jump.R;
import com.belritor.jump.application.AppPrefs;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.font.FontWeight;

/**
 * Goals tab with two rows, current goal and main goal, each showing a value, a percentage and a
 * caption. A completion label appears once progress reaches the main goal.
 */
public class GoalsView extends RelativeLayout {

    /**
     * The value and percent views start empty, or with a bare caption for the main value, until
     * refresh() writes them.
     */
    private TextView currentValue;
    private TextView currentPercent;
    private TextView mainValue;
    private TextView mainPercent;
    private TextView completeLabel;
    private MainActivity activity;


    public GoalsView(MainActivity activity) {
        super(activity);
        this.activity = activity;
        this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.setBackgroundColor(Color.TRANSPARENT);

        // Example with a 1080 px screen, 40 px labels and 20 px side margins: rows are 100 px, the
        // reserved width is 150 px, so each value column is 1080 - 150 - 60 = 870 px and captions
        // are 28 px.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int titleHeight = (int)(TabPager.titleTextSize * 2.3);
        int rowHeight = (int)(TabPager.labelTextSize * 2.5);
        int bigButtonWidth = (int)(rowHeight * 1.5);
        // The value column leaves room for 1.5 row heights and three side margins; the percent
        // view fills from the column's right edge to the parent's.
        int goalValueWidth = width - bigButtonWidth - TabPager.sideMargin * 3;
        int subTextSize = (int)(TabPager.labelTextSize * 0.7);

        // Title Text
        TextView goalsTitle = new TextView(activity);
        goalsTitle.setId(1);
        goalsTitle.setTextColor(MainActivity.highlightColor);
        goalsTitle.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        goalsTitle.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        goalsTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabPager.titleTextSize);
        goalsTitle.setText(R.string.tab_goals_title);
        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, titleHeight);
        titleParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(goalsTitle, titleParam);


        // Current Value
        currentValue = new TextView(activity);
        currentValue.setId(2);
        currentValue.setTextColor(MainActivity.translucentWhite);
        currentValue.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        currentValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        currentValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabPager.labelTextSize);

        RelativeLayout.LayoutParams currentValueParam = new RelativeLayout.LayoutParams(goalValueWidth, rowHeight);
        currentValueParam.addRule(RelativeLayout.BELOW, goalsTitle.getId());
        currentValueParam.setMargins(TabPager.sideMargin, TabPager.sideMargin, TabPager.sideMargin, 0);
        addView(currentValue, currentValueParam);


        // Current Percent
        currentPercent = new TextView(activity);
        currentPercent.setId(3);
        currentPercent.setTextColor(MainActivity.translucentWhite);
        currentPercent.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        currentPercent.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        currentPercent.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabPager.labelTextSize);

        // MATCH_PARENT with RIGHT_OF and ALIGN_PARENT_RIGHT makes this view span only the space to
        // the right of the value text, where its right gravity puts the percent at the edge.
        RelativeLayout.LayoutParams currentPercentParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rowHeight);
        currentPercentParam.addRule(RelativeLayout.BELOW, goalsTitle.getId());
        currentPercentParam.addRule(RelativeLayout.RIGHT_OF, currentValue.getId());
        currentPercentParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        currentPercentParam.setMargins(TabPager.sideMargin, TabPager.sideMargin, TabPager.sideMargin, 0);
        addView(currentPercent, currentPercentParam);


        // Current Label
        TextView currentLabel = new TextView(activity);
        currentLabel.setId(3);
        currentLabel.setTextColor(MainActivity.translucentWhite);
        currentLabel.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        currentLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        currentLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTextSize);
        currentLabel.setText(R.string.tab_goals_current_sub);

        // The caption sits directly under the value row; its bottom margin spaces the current
        // block from the main block.
        RelativeLayout.LayoutParams currentLabelParam = new RelativeLayout.LayoutParams(goalValueWidth, LayoutParams.WRAP_CONTENT);
        currentLabelParam.addRule(RelativeLayout.BELOW, currentValue.getId());
        currentLabelParam.setMargins(TabPager.sideMargin, 0, TabPager.sideMargin, TabPager.sideMargin);
        addView(currentLabel, currentLabelParam);

        // Main Value
        mainValue = new TextView(activity);
        mainValue.setId(4);
        mainValue.setTextColor(MainActivity.translucentWhite);
        mainValue.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        mainValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mainValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabPager.labelTextSize);
        // Only the caption shows here until refresh() appends the main goal number.
        mainValue.setText(R.string.tab_goals_main);

        RelativeLayout.LayoutParams mainValueParam = new RelativeLayout.LayoutParams(goalValueWidth, rowHeight);
        mainValueParam.addRule(RelativeLayout.BELOW, currentLabel.getId());
        mainValueParam.setMargins(TabPager.sideMargin, 0, TabPager.sideMargin, 0);
        addView(mainValue, mainValueParam);


        // Main Percent
        mainPercent = new TextView(activity);
        mainPercent.setId(5);
        mainPercent.setTextColor(MainActivity.translucentWhite);
        mainPercent.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        mainPercent.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        mainPercent.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabPager.labelTextSize);

        RelativeLayout.LayoutParams mainPercentParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rowHeight);
        // The main row uses the same two-column layout as the current row, placed below the
        // current caption.
        mainPercentParam.addRule(RelativeLayout.BELOW, currentLabel.getId());
        mainPercentParam.addRule(RelativeLayout.RIGHT_OF, mainValue.getId());
        mainPercentParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mainPercentParam.setMargins(TabPager.sideMargin, 0, TabPager.sideMargin, 0);
        addView(mainPercent, mainPercentParam);


        // Max Label
        TextView mainLabel = new TextView(activity);
        mainLabel.setId(6);
        mainLabel.setTextColor(MainActivity.translucentWhite);
        mainLabel.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        mainLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mainLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTextSize);
        mainLabel.setText(R.string.tab_goals_main_sub);

        RelativeLayout.LayoutParams mainLabelParam = new RelativeLayout.LayoutParams(goalValueWidth, LayoutParams.WRAP_CONTENT);
        mainLabelParam.addRule(RelativeLayout.BELOW, mainValue.getId());
        mainLabelParam.setMargins(TabPager.sideMargin, 0, TabPager.sideMargin, TabPager.sideMargin);
        addView(mainLabel, mainLabelParam);

        // Visible as built; refresh() hides it while progress is below the main goal.
        completeLabel = new TextView(activity);
        completeLabel.setId(7);
        completeLabel.setTextColor(MainActivity.highlightColor);
        completeLabel.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        completeLabel.setGravity(Gravity.CENTER);
        completeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabPager.labelTextSize);
        completeLabel.setText(R.string.tab_goals_complete);

        RelativeLayout.LayoutParams completeLabelParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        completeLabelParam.addRule(RelativeLayout.BELOW, mainLabel.getId());
        completeLabelParam.setMargins(TabPager.sideMargin, 0, TabPager.sideMargin, TabPager.sideMargin);
        addView(completeLabel, completeLabelParam);
    }

    /**
     * Reads the current profile's current goal, progress and main goal, then refreshes the texts
     * and the completion label.
     */
    public void refresh() {
        // Needs a current profile; its id keys the stored progress and its goal is the main goal.
        Profile profile = ProfileStore.getCurrent();
        int currentGoal = AppPrefs.getGoalValue(activity, profile);
        // The caption and number are joined by a figure dash (U+2012), so goal 50 ends in " ‒ 50".
        String cvText = getContext().getString(R.string.tab_goals_current) + " \u2012 " + currentGoal;
        currentValue.setText(cvText);

        // Stored progress is read by profile id, and this one value is checked against both goals.
        int progress = AppPrefs.getProgressValue(activity, profile.getProfileId());
        // Computed in doubles and rounded: 45 of 50 gives 90%, and 120 of 100 gives 120 before the
        // cap below.
        int currentPercentValue = (int) Math.round(progress * 1d / currentGoal * 100);
        if (currentPercentValue > 100) {
            currentPercentValue = 100;
        }
        // Rounding can reach 100 before the goal is met: 199 of 200 is 99.5, rounds to 100 and is
        // shown as 99, so 100% means the goal is reached.
        if (progress < currentGoal && currentPercentValue == 100) {
            currentPercentValue = 99;
        }
        currentPercent.setText(currentPercentValue + "%");

        // The main goal comes from the profile itself, while the current goal came from AppPrefs,
        // so the two can differ.
        int mainGoal = profile.getGoal();

        String mvText = getContext().getString(R.string.tab_goals_main) + " \u2012 " + mainGoal;
        mainValue.setText(mvText);

        // Same rounding, capping and 99% rule, measured against the main goal instead of the
        // current goal.
        int percent = (int) Math.round(progress * 1d / mainGoal * 100);
        if (percent > 100) {
            percent = 100;
        }
        if (progress < mainGoal && percent == 100) {
            percent = 99;
        }
        mainPercent.setText(percent + "%");

        // Visible only once stored progress is at least the main goal.
        completeLabel.setVisibility(AppPrefs.getProgressValue(activity, profile.getProfileId()) >= mainGoal ? View.VISIBLE : View.GONE);

        // Requests a redraw of the tab after all texts and the label's visibility are updated.
        invalidate();

    }
}
