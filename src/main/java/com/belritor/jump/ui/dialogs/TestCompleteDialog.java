/*
 * Shows a cancelable "test complete" dialog with a title and a message, and routes the user onward
 * when it closes. Tapping the content, pressing back or touching outside all cancel the dialog,
 * which runs one cancel listener. In that listener a nonzero level change opens a
 * LevelChangeDialog; otherwise the current profile's sync and upload flags decide whether
 * AppInit.showNextStep is called.
 */
package com.belritor.jump.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritor.jump.R;
import com.belritor.jump.application.AppInit;
import com.belritor.jump.application.AppPrefs;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.font.FontWeight;
import com.belritor.jump.ui.workout.TabPager;

import app.profile.Profile;
import app.profile.ProfileStore;

/**
 * Dialog shown at the end of a fitness test.
 */
public class TestCompleteDialog extends Dialog {
	/**
	 * Kept so the cancel listener can read the AppPrefs flags and call AppInit with the hosting
	 * activity.
	 */
	private MainActivity activity;
	
	/**
	 * Builds the dialog; a nonzero level change makes cancelling open a LevelChangeDialog instead
	 * of the next-step flow.
	 */
	public TestCompleteDialog(final MainActivity mainActivity, final int levelChange) {
		super(mainActivity);
		activity = mainActivity;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		
		setCancelable(true);
		setContentView(new TestCompleteView(activity));
		
		// when this dialog is cancelled
		setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					// A nonzero level change hands off to LevelChangeDialog and returns, so the
					// sync/upload check below runs only when the level is unchanged.
					if (levelChange != 0) {
						LevelChangeDialog dialog = new LevelChangeDialog(mainActivity, levelChange);
						dialog.show();
						return;
					}
					Profile currentProf = ProfileStore.getCurrent();
					int profileId = currentProf.getProfileId();
					// The profile counts as logged in only when both flags equal 1. Any other
					// value for either flag, for example synced 1 and uploaded 0, makes the
					// next-step flow run.
					boolean hasLoggedIn = (AppPrefs.isSynced(activity, profileId) == 1
						 && (AppPrefs.isUploaded(activity, profileId) == 1));
					if (!hasLoggedIn) {
						AppInit.showNextStep(activity);
					}
				}
			});
	}
	
	/**
	 * Custom dialog content view
	 */
	private class TestCompleteView extends RelativeLayout {
		public TestCompleteView(final MainActivity activity) {
			super(activity);
			setBackgroundColor(MainActivity.backgroundColor);
			
			Resources resources = activity.getResources();
			
			DisplayMetrics displayMetrics = resources.getDisplayMetrics();
			float dialogWidth = displayMetrics.widthPixels;
			float dialogHeight = displayMetrics.heightPixels;
			
			String text = resources.getString(R.string.dialog_test_complete_title);
			float maxWidth = dialogWidth * 0.62f;
			// The title is fitted into 62% of the screen width from the base title size; the
			// message text then uses 90% of that size.
			float textSize = activity.fitTextSize(text, TabPager.titleTextSize, maxWidth);
			
			float bodyTextSize = textSize * 0.90f;
			
			TextView testComplete = new TextView(activity);
			testComplete.setId(1);
			testComplete.setTextColor(MainActivity.highlightColor);
			testComplete.setTypeface(FontWeight.LIGHT.getTypeface(activity));
			testComplete.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			testComplete.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			testComplete.setText(text);
			
			// The title row is twice the text size tall, and its text is bottom-aligned so it sits
			// just above the message.
			LayoutParams testCompleteParams = new RelativeLayout.LayoutParams(
				     LayoutParams.MATCH_PARENT, (int) (2 * textSize));
			testCompleteParams.setMargins(0, 0, 0, 0);
			testCompleteParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			addView(testComplete, testCompleteParams);
			
			
			TextView congrats = new TextView(activity);
			congrats.setId(3);
			congrats.setTextColor(MainActivity.translucentWhite);
			congrats.setTypeface(FontWeight.LIGHT.getTypeface(activity));
			congrats.setGravity(Gravity.LEFT);
			congrats.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyTextSize);
			congrats.setText(R.string.dialog_test_complete_message);
			LayoutParams congratsParams = new RelativeLayout.LayoutParams(
				     LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// The message is anchored below the title by the title's id and gets the side margin
			// on all four sides.
			congratsParams.addRule(RelativeLayout.BELOW, testComplete.getId());
			int sidePadding = TabPager.sideMargin;
			congratsParams.setMargins(sidePadding, sidePadding, sidePadding, sidePadding);
			addView(congrats, congratsParams);
			
			// The listener covers the whole content view, and cancel() here is the dialog's
			// method, so a tap fires the same cancel listener as the back button.
			setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						cancel();
					}
				});
		}
	}
}
