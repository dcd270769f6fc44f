/*
 * Builds the reminder settings tab: a title followed by seven stacked rows, one per weekday, each
 * with a checkbox, the day name and a reminder time. Every row reads and writes its day's enabled
 * flag and "HH:MM" time through ReminderDay, keyed by the id of the profile that
 * ProfileStore.getCurrent() returns at the moment of each action. Tapping the checkbox or the day
 * name flips the stored flag. Tapping the time opens a 24-hour picker whose choice is saved and
 * shown at once. refresh() reloads every row from storage; until it runs, a row shows no checkbox
 * image and its time label holds the day name.
 */
package com.belritor.jump.ui.workout;

import android.app.TimePickerDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import app.profile.Profile;
import app.profile.ProfileStore;
import com.belritor.jump.R;
import com.belritor.jump.reminders.ReminderDay;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.font.FontWeight;

public class ReminderTab extends RelativeLayout {

    /**
     * Kept so refresh() can reach each row; the rows are also children of this layout, in
     * Monday-to-Sunday order.
     */
    private DayRow mondayRow;
    private DayRow tuesdayRow;
    private DayRow wednesdayRow;
    private DayRow thursdayRow;
    private DayRow fridayRow;
    private DayRow saturdayRow;
    private DayRow sundayRow;

    public ReminderTab(final MainActivity activity) {

        super(activity);

        TextView titleText = new TextView(activity);
        // The id 1 lets the Monday row anchor BELOW the title; row ids start at 100 so they stay
        // clear of it.
        titleText.setId(1);
        titleText.setTextColor(MainActivity.highlightColor);
        titleText.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        titleText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabPager.titleTextSize);
        titleText.setText(R.string.tab_reminders_title);

        // Both heights scale with the shared title size from TabPager, so TabPager.titleTextSize
        // must be set before this constructor runs; with a title size of 52 px a row is 91 px and
        // the title is 119 px.
        int rowHeight = (int) (TabPager.titleTextSize * 1.75);
        int titleHeight = (int) (TabPager.titleTextSize * 2.3);

        LayoutParams titleLayout = new LayoutParams(LayoutParams.MATCH_PARENT, titleHeight);
        titleLayout.addRule(ALIGN_PARENT_TOP);
        titleLayout.setMargins(0, 0, 0, TabPager.sideMargin / 2);

        addView(titleText, titleLayout);

        // Each row takes a base id in steps of 100 and is placed below the previous row by that
        // id, which chains the seven rows downward in order; its children use base+1 to base+3, so
        // steps of 100 keep every id distinct.
        mondayRow = new DayRow(activity, 100, ReminderDay.MONDAY, rowHeight, titleText.getId());
        addView(mondayRow);

        tuesdayRow = new DayRow(activity, 200, ReminderDay.TUESDAY, rowHeight, mondayRow.getId());
        addView(tuesdayRow);

        wednesdayRow = new DayRow(activity, 300, ReminderDay.WEDNESDAY, rowHeight, tuesdayRow.getId());
        addView(wednesdayRow);

        thursdayRow = new DayRow(activity, 400, ReminderDay.THURSDAY, rowHeight, wednesdayRow.getId());
        addView(thursdayRow);

        fridayRow = new DayRow(activity, 500, ReminderDay.FRIDAY, rowHeight, thursdayRow.getId());
        addView(fridayRow);

        saturdayRow = new DayRow(activity, 600, ReminderDay.SATURDAY, rowHeight, fridayRow.getId());
        addView(saturdayRow);

        sundayRow = new DayRow(activity, 700, ReminderDay.SUNDAY, rowHeight, saturdayRow.getId());
        addView(sundayRow);
    }

    public void refresh() {

        mondayRow.refresh();
        tuesdayRow.refresh();
        wednesdayRow.refresh();
        thursdayRow.refresh();
        fridayRow.refresh();
        saturdayRow.refresh();
        sundayRow.refresh();

        invalidate();
    }

    /**
     * One weekday line; all its storage access goes through the day given at construction and the
     * current profile.
     */
    private class DayRow extends RelativeLayout {

        private TextView label;
        private TextView timeLabel;
        private ImageView checkBox;
        private MainActivity activity;
        private ReminderDay day;

        public DayRow(MainActivity activity, int id, ReminderDay rday, int height, int prev) {

            super(activity);

            day = rday;
            this.activity = activity;

            setId(id);

            LayoutParams rowLayout = new LayoutParams(LayoutParams.MATCH_PARENT, height);

            // prev is the id of the view directly above; the rule only resolves because
            // ReminderTab adds that view to the same parent.
            rowLayout.addRule(BELOW, prev);

            setLayoutParams(rowLayout);

            timeLabel = new TextView(activity);
            timeLabel.setId(id+1);
            timeLabel.setTextColor(MainActivity.translucentWhite);
            timeLabel.setTypeface(FontWeight.LIGHT.getTypeface(activity));
            timeLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            timeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabPager.labelTextSize);
            // Starts with the day name; refresh() replaces it with the stored time.
            timeLabel.setText(day.getLabelRes());

            timeLabel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {

                    // The profile is fetched once per tap and captured by the picker callback, so
                    // the chosen time is saved under this profile even if another becomes current
                    // while the dialog is open.
                    final Profile profile = ProfileStore.getCurrent();
                    String storedTime = ReminderDay.getTimeSetting(activity, profile.getProfileId(), day);
                    // The stored value must have two integer parts separated by a colon, otherwise
                    // parseInt or the array index throws here; "07:30" gives hour 7 and minutes
                    // 30.
                    String[] tokens = storedTime.split(":");
                    int hour = Integer.parseInt(tokens[0]);
                    int minutes = Integer.parseInt(tokens[1]);

                    // The final argument true opens the picker in 24-hour mode, matching the 0 to
                    // 23 hours that are stored and parsed.
                    TimePickerDialog pickerDialog = new TimePickerDialog(
                            activity,
                            R.style.TimePickerTheme,
                            new TimePickerDialog.OnTimeSetListener() {

                                public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {

                                    // Pads each part to two digits so the saved text keeps the
                                    // "HH:MM" form read back above; hour 7 and minute 5 become
                                    // "07:05".
                                    String h = hourOfDay < 10 ? "0"+hourOfDay : ""+hourOfDay;
                                    String m = minutes < 10 ? "0"+minutes : ""+minutes;

                                    String time = h + ":" + m;

                                    timeLabel.setText(time);

                                    ReminderDay.setTime(activity, profile.getProfileId(), day, time);
                                }
                            },
                            hour,
                            minutes,
                            true);
                    pickerDialog.show();
                }
            });

            LayoutParams timeLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
            timeLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            timeLayout.setMargins(TabPager.sideMargin, 0, (int)(TabPager.sideMargin*1.5), 0);

            addView(timeLabel, timeLayout);

            checkBox = new ImageView(activity);
            checkBox.setId(id+3);
            checkBox.setScaleType(ImageView.ScaleType.FIT_XY);

            LayoutParams checkLayout = new LayoutParams(height, height);
            checkLayout.addRule(ALIGN_PARENT_LEFT);
            checkLayout.setMargins(TabPager.sideMargin/2, 0, 0, 0);

            addView(checkBox, checkLayout);

            checkBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    toggle();
                }
            });

            label = new TextView(activity);
            label.setId(id+2);
            label.setTextColor(MainActivity.translucentWhite);
            label.setTypeface(FontWeight.LIGHT.getTypeface(activity));
            label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabPager.labelTextSize);
            label.setText(day.getLabelRes());
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    toggle();
                }
            });

            LayoutParams labelLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
            labelLayout.addRule(RIGHT_OF, checkBox.getId());
            labelLayout.addRule(LEFT_OF, timeLabel.getId());
            labelLayout.setMargins(TabPager.sideMargin, 0, 0, 0);

            addView(label, labelLayout);

        }

        /**
         * Reads the stored flag, writes its negation and sets the checkbox image from the new
         * value, so the image follows storage rather than the last image shown.
         */
        private void toggle() {

            Profile profile = ProfileStore.getCurrent();

            boolean state = !ReminderDay.isEnabled(activity, profile.getProfileId(), day);
            ReminderDay.setEnabled(activity, profile.getProfileId(), day, state);

            checkBox.setImageResource(state ? R.mipmap.cb_enabled : R.mipmap.cb_disabled);

            invalidate();

        }

        /**
         * Pulls both the flag and the time from storage for whichever profile is current; rows
         * cache nothing but their day, so this is what brings them up to date after a profile
         * change.
         */
        public void refresh() {

            Profile profile = ProfileStore.getCurrent();

            boolean state = ReminderDay.isEnabled(activity, profile.getProfileId(), day);

            String time = ReminderDay.getTimeSetting(activity, profile.getProfileId(), day);

            checkBox.setImageResource(state ? R.mipmap.cb_enabled : R.mipmap.cb_disabled);
            timeLabel.setText(time);

            invalidate();
        }
    }

}
