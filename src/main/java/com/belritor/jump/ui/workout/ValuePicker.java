/*
 * Builds a stepper row that edits one stored number: minus on the left, the number in the middle
 * and plus on the right. Every change, by button or through setValue, updates the shown text and
 * the value field and saves the number with AppPrefs.saveValue. The button handlers read the
 * number back from the shown text, so setValue must run before either button is pressed; until
 * then the text is empty and parsing it throws. Tapping the number opens a ValueInputDialog that
 * receives this picker.
 */
package com.belritor.jump.ui.workout;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.profile.Profile;
import app.profile.ProfileStore;
import com.belritor.jump.application.AppPrefs;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.dialogs.ValueInputDialog;
import com.belritor.jump.ui.font.FontWeight;

/**
 * Row with a minus button on the left, the value in the middle and a plus button on the right. The
 * value wraps around between 0 and the current profile's goal.
 */
public class ValuePicker extends RelativeLayout {

    private TextView minusButton;
    private TextView plusButton;
    private TextView valueText;
    private int rowHeight;
    /**
     * Lower wrap point for both buttons; the upper one is read from the current profile's goal at
     * each press.
     */
    private int minValue = 0;
    private int value;
    private MainActivity activity;

    public int getValue() {
        return value;
    }

    /**
     * Shows and persists the value without checking it against 0 or the goal, so a caller may set
     * a value the buttons would never produce.
     */
    public void setValue(int value) {
        this.value = value;
        valueText.setText(String.valueOf(this.value));
        invalidate();
        AppPrefs.saveValue(activity, value);
    }

    public ValuePicker(final MainActivity activity, int rowHeight) {
        super(activity);
        this.activity = activity;
        this.rowHeight = rowHeight;
        // With rowHeight 200 and a 1080 px screen: 50 px button text, a 540 px value area, 270 px
        // per button slot and a 27 px margin.
        int buttonTextSize = (int)(0.25 * this.rowHeight);
        int valueWidth = (int)(0.5 * activity.getResources().getDisplayMetrics().widthPixels);
        int buttonWidth = (int)(0.25 * activity.getResources().getDisplayMetrics().widthPixels);
        int margin = (int)(0.025 * activity.getResources().getDisplayMetrics().widthPixels);
        // fitTextSize is given a four-character sample, 0.6 times the row height as the starting
        // size and the value area's width, so the value text gets room for about four characters.
        float valueTextSize = activity.fitTextSize("XXXX", 0.6f * this.rowHeight, valueWidth, FontWeight.LIGHT.getTypeface(activity));


        // + button
        plusButton = new TextView(activity);
        plusButton.setId(501);
        plusButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        plusButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        plusButton.setTextColor(MainActivity.translucentWhite);
        plusButton.setText("+");
        plusButton.setTypeface(FontWeight.LIGHT.getTypeface(activity));

        // Each button is its slot minus the margin, 243 px in the example, pinned to its side of
        // the row.
        RelativeLayout.LayoutParams plusParam = new RelativeLayout.LayoutParams(buttonWidth - margin, this.rowHeight);
        plusParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(plusButton, plusParam);

        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Profile profile = ProfileStore.getCurrent();
                // Parses the shown text rather than the field, so the text must always hold a
                // plain integer.
                int value = Integer.parseInt(valueText.getText().toString());
                // At or above the goal the value wraps to minValue instead of growing. With goal
                // 10, pressing plus on 10 gives 0.
                if (value < profile.getGoal()) {
                    value++;
                } else {
                    value = minValue;
                }
                valueText.setText(String.valueOf(value));
                // Text, field and saved preference are all updated together, so they stay in step
                // after a press.
                ValuePicker.this.value = value;
                AppPrefs.saveValue(activity, ValuePicker.this.value);
            }
        });


        // - button
        minusButton = new TextView(activity);
        minusButton.setId(502);
        minusButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        minusButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        minusButton.setTextColor(MainActivity.translucentWhite);
        minusButton.setText("\u2212"); // text char #8722
        minusButton.setTypeface(FontWeight.LIGHT.getTypeface(activity));

        RelativeLayout.LayoutParams minusParam = new RelativeLayout.LayoutParams(buttonWidth - margin, this.rowHeight);
        minusParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(minusButton, minusParam);

        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Profile profile = ProfileStore.getCurrent();
                int value = Integer.parseInt(valueText.getText().toString());
                // At or below minValue the value wraps up to the current goal. With goal 10,
                // pressing minus on 0 gives 10.
                if (value > minValue) {
                    value--;
                } else {
                    // Reading the goal at press time means a changed profile goal takes effect on
                    // the next press without rebuilding the picker.
                    value = profile.getGoal();
                }
                valueText.setText(String.valueOf(value));
                ValuePicker.this.value = value;
                AppPrefs.saveValue(activity, ValuePicker.this.value);
            }
        });


        // value text
        valueText = new TextView(activity);
        valueText.setId(503);
        valueText.setGravity(Gravity.CENTER);
        valueText.setSingleLine();
        valueText.setTextColor(MainActivity.translucentWhite);
        valueText.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);

        // Anchored to both buttons, so RelativeLayout sizes it to the gap between them: 1080 - 2 ×
        // 243 minus two 27 px margins leaves 540 px in the example.
        RelativeLayout.LayoutParams valueParam = new RelativeLayout.LayoutParams(valueWidth + 2 * margin, this.rowHeight);
        valueParam.addRule(RelativeLayout.RIGHT_OF, minusButton.getId());
        valueParam.addRule(RelativeLayout.LEFT_OF, plusButton.getId());
        valueParam.setMargins(margin, 0, margin, 0);
        addView(valueText, valueParam);
        valueText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ValueInputDialog dialog = new ValueInputDialog(activity, ValuePicker.this);
                dialog.show();
            }
        });


    }
}
