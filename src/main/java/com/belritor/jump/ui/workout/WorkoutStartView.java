/*
 * Builds the screen shown before a workout: a title, a message and a centered start button,
 * stacked top to bottom with BELOW rules. Its only behavior is the button's click, which calls
 * startTest on the MainView passed to the constructor.
 */
package com.belritor.jump.ui.workout;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritor.jump.R;
import com.belritor.jump.ui.font.FontWeight;
import com.belritor.jump.ui.MainActivity;

class WorkoutStartView extends RelativeLayout {
    public WorkoutStartView(final MainActivity activity, final MainView mainView) {
        super(activity);

        // Uses the same 2.3 times title text size as WorkoutPanel's label, so the titles of both
        // screens line up.
        double titleHeight = TabPager.titleTextSize * 2.3;

        TextView workoutStartTitle = new TextView(activity);
        // Ids let the message sit below the title and the button below the message.
        workoutStartTitle.setId(1);
        workoutStartTitle.setTextColor(MainActivity.highlightColor);
        workoutStartTitle.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        workoutStartTitle.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        workoutStartTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabPager.titleTextSize);
        workoutStartTitle.setText(R.string.tab_workout_start_title);
        LayoutParams workoutStartTitleParams =
                new LayoutParams(LayoutParams.MATCH_PARENT, (int)titleHeight);
        workoutStartTitleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(workoutStartTitle, workoutStartTitleParams);

        TextView workoutStartMessage = new TextView(activity);
        workoutStartMessage.setId(2);
        workoutStartMessage.setTextColor(MainActivity.translucentWhite);
        workoutStartMessage.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        // Left-aligned and centered vertically, unlike the centered title.
        workoutStartMessage.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        workoutStartMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabPager.labelTextSize);
        workoutStartMessage.setText(R.string.tab_workout_start_message);
        LayoutParams workoutStartMessageParams =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        workoutStartMessageParams.addRule(RelativeLayout.BELOW, workoutStartTitle.getId());
        // The larger bottom margin of 1.5 side margins leaves extra space above the start button.
        workoutStartMessageParams.setMargins(TabPager.sideMargin, TabPager.sideMargin, TabPager.sideMargin, (int)(1.5*TabPager.sideMargin));
        addView(workoutStartMessage, workoutStartMessageParams);

        Button workoutStartButton = new Button(activity);
        workoutStartButton.setId(3);
        workoutStartButton.setTextColor(MainActivity.translucentWhite);
        workoutStartButton.setBackgroundResource(R.drawable.buttonbg);
        workoutStartButton.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        workoutStartButton.setGravity(Gravity.CENTER);
        workoutStartButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabPager.labelTextSize);
        // Keeps the button's own top and bottom padding and sets only the horizontal padding to
        // the side margin.
        workoutStartButton.setPadding(TabPager.sideMargin, workoutStartButton.getPaddingTop(), TabPager.sideMargin, workoutStartButton.getPaddingBottom());
        workoutStartButton.setText(R.string.tab_workout_start_button);
        LayoutParams workoutStartButtonParams =
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        workoutStartButtonParams.addRule(RelativeLayout.BELOW, workoutStartMessage.getId());
        workoutStartButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(workoutStartButton, workoutStartButtonParams);

        // The click only hands off to MainView; this view keeps no state of its own.
        workoutStartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mainView.startTest();
            }
        });
    }
}
