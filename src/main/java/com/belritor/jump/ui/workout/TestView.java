/*
 * Builds the jump test screen as a vertical chain of children, each placed BELOW the one before by
 * id: title, message, a ValuePicker, a done label, a sensitivity label and a SeekBar. The picker
 * is also stored in the static MainActivity.levelCounter, so other code can reach it while this
 * view exists. Tapping done hands the picker's current value to activity.onTestComplete. Moving
 * the seek bar saves the sensitivity in AppPrefs and pushes it to JumpCounterService at once, and
 * setValue sets the picker and reloads the saved sensitivity into the bar.
 */
package com.belritor.jump.ui.workout;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritor.jump.R;
import com.belritor.jump.application.AppPrefs;
import com.belritor.jump.services.JumpCounterService;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.font.FontWeight;

public class TestView extends RelativeLayout {

	private MainActivity activity;
	private TextView messageView;
	private TextView titleView;
	private ValuePicker valuePicker;

	private SeekBar sensitivitySeekBar;

	public TestView(final MainActivity act, final int pageHeight) {
		super(act);

		activity = act;

		// Sizes and margins come from static TabPager fields and are applied as pixels through
		// COMPLEX_UNIT_PX.
		final int titleSize = TabPager.titleTextSize;
		final int mediumSize = TabPager.labelTextSize;
		// Picker takes 40% of the page height and the done text 8%, e.g. 500 px gives a 200
		// px picker and 40 px text.
		final int pickerHeight = (int) (pageHeight * 0.4f);
		final int doneSize = (int) (pageHeight * 0.08);

		titleView = new TextView(act);
		// The ids 1 to 4, 15 and 16 only serve the BELOW rules, so they must stay unique within
		// this layout.
		titleView.setId(1);
		titleView.setTextColor(MainActivity.highlightColor);
		titleView.setTypeface(FontWeight.LIGHT.getTypeface(act));
		titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
		titleView.setText(R.string.tab_workout_test_title);
		// The title box is 2.3 times the title text size, e.g. 40 px text gives a 92 px box, with
		// the text pinned to its bottom.
		LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (2.3 * titleSize));
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		this.addView(titleView, titleParams);

		messageView = new TextView(act);
		messageView.setId(2);
		messageView.setTextColor(MainActivity.translucentWhite);
		messageView.setTypeface(FontWeight.LIGHT.getTypeface(act));
		messageView.setGravity(Gravity.CENTER);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumSize);
		messageView.setText(R.string.tab_workout_test_message);
		LayoutParams msgParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		msgParams.addRule(RelativeLayout.BELOW, titleView.getId());
		msgParams.setMargins(TabPager.sideMargin, TabPager.sideMargin, TabPager.sideMargin, 0);
		this.addView(messageView, msgParams);

		valuePicker = new ValuePicker(act, pickerHeight);
		valuePicker.setId(3);
		LayoutParams pickerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, pickerHeight);
		pickerParams.addRule(RelativeLayout.BELOW, messageView.getId());
		pickerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.addView(valuePicker, pickerParams);

		// This static reference is overwritten each time a TestView is built.
		MainActivity.levelCounter = valuePicker;

		TextView doneBtn = new TextView(act);
		doneBtn.setId(4);
		doneBtn.setGravity(Gravity.CENTER);
		doneBtn.setTextColor(MainActivity.translucentWhite);
		doneBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, doneSize);
		doneBtn.setTypeface(FontWeight.LIGHT.getTypeface(act));
		doneBtn.setText(R.string.btn_done);
		doneBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The value is read at tap time, so it reflects whatever the picker shows then.
				final int value= valuePicker.getValue();
				activity.onTestComplete(value);
			}
		});
		LayoutParams doneParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		doneParams.addRule(RelativeLayout.BELOW, valuePicker.getId());
		this.addView(doneBtn, doneParams);

		//sensitivity seekbar
		TextView sensitivityLbl = new TextView(act);
		sensitivityLbl.setId(15);
		sensitivityLbl.setTextColor(MainActivity.translucentWhite);
		sensitivityLbl.setTypeface(FontWeight.LIGHT.getTypeface(act));
		sensitivityLbl.setGravity(Gravity.CENTER);
		sensitivityLbl.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumSize);
		sensitivityLbl.setText(R.string.lbl_sensivity);
		LayoutParams seekBarLblParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		seekBarLblParams.addRule(RelativeLayout.BELOW, doneBtn.getId());
		seekBarLblParams.setMargins(TabPager.sideMargin, TabPager.sideMargin, TabPager.sideMargin, 0);
		this.addView(sensitivityLbl, seekBarLblParams);

		sensitivitySeekBar = new SeekBar(activity);
		sensitivitySeekBar.setId(16);
		sensitivitySeekBar.setMax(100); //% sensitivity
		sensitivitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// A drag to 0 is stored and sent as 1, so saved sensitivity stays within 1 to 100
				// while the bar itself may still show 0.
				if (progress == 0)
					progress = 1;
				// fromUser is ignored, so the setProgress call in setValue also runs this and
				// saves the loaded value again.
				AppPrefs.setSensitivity(activity, progress);
				JumpCounterService.setSensitivity(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		LayoutParams sensitivityParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		sensitivityParams.addRule(RelativeLayout.BELOW, sensitivityLbl.getId());
		// Side margins are 1.5 times sideMargin, e.g. 20 px gives 30 px on each side.
		sensitivityParams.setMargins((int)(1.5 * TabPager.sideMargin), TabPager.sideMargin, (int)(1.5 * TabPager.sideMargin), TabPager.sideMargin);
		this.addView(sensitivitySeekBar, sensitivityParams);

	}

	public void setValue(int value){
		valuePicker.setValue(value);

		// Loading the bar here fires the listener above, which also sends the saved value to the
		// service.
		sensitivitySeekBar.setProgress(AppPrefs.getSensitivity(activity));
	}
}
