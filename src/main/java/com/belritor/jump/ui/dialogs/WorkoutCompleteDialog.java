/*
 * Shows a cancelable "workout complete" dialog with a title, the repetition count in large text, a
 * message and a share button. Cancelling the dialog by back, outside touch or a tap on the content
 * always calls AppInit.showNextStep. The share button builds a plain-text message with the rep
 * count and app name and opens the system chooser for ACTION_SEND. The share button has its own
 * click listener, so taps on it go to sharing rather than to the content view's cancel handler.
 */
package com.belritor.jump.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritor.jump.R;
import com.belritor.jump.application.AppInit;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.font.FontWeight;
import com.belritor.jump.ui.workout.TabPager;

/**
 * Dialog shown when a workout is complete.
 */
public class WorkoutCompleteDialog extends Dialog {
	/**
	 * Kept for the cancel listener, which hands control back to the app flow through AppInit.
	 */
	private MainActivity activity;
	
	/**
	 * numReps is shown as the large count and inserted into the share text. It is only formatted
	 * with String.valueOf, so zero or negative values appear exactly as given.
	 */
	public WorkoutCompleteDialog(final MainActivity mainActivity, final int numReps) {
		super(mainActivity);
		activity = mainActivity;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		
		setCancelable(true);
		setContentView(new WorkoutCompleteView(activity, numReps));
		
		// when this dialog is cancelled
		setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					AppInit.showNextStep(activity);
				}
			});
	}
	
	/**
	 * Custom dialog content view
	 */
	private class WorkoutCompleteView extends RelativeLayout {
		public WorkoutCompleteView(final MainActivity activity, final int numReps) {
			super(activity);
			setBackgroundColor(MainActivity.backgroundColor);
			
			Resources resources = activity.getResources();
			
			DisplayMetrics displayMetrics = resources.getDisplayMetrics();
			float dialogWidth = displayMetrics.widthPixels;
			float dialogHeight = displayMetrics.heightPixels;

			float maxWidth = dialogWidth * 0.62f;
			
			// header text
			String text = resources.getString(R.string.dialog_workout_complete_title);
			// The title size is fitted into 62% of the screen width, and the message uses 90% of
			// it. The count size comes from screen height instead: on a 1920 px tall screen it is
			// 230.4 px, and its row is 345 px after truncating 345.6.
			float textSize = activity.fitTextSize(text, TabPager.titleTextSize, maxWidth);
			float bodyTextSize = textSize * 0.90f;
			float detailTextSize = dialogHeight * 0.12f;
			
			int countRowHeight = (int) (detailTextSize * 1.5);
			
			TextView header = new TextView(activity);
			header.setId(1);
			header.setTextColor(MainActivity.highlightColor);
			header.setTypeface(FontWeight.LIGHT.getTypeface(activity));
			header.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			header.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			header.setText(text);
			LayoutParams headerParams = new RelativeLayout.LayoutParams(
				     LayoutParams.MATCH_PARENT, (int) (2 * textSize));
			headerParams.setMargins(0, 0, 0, 0);
			headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			addView(header, headerParams);
			
			TextView detail = new TextView(activity);
			detail.setId(2);
			detail.setTextColor(MainActivity.translucentWhite);
			detail.setTypeface(FontWeight.LIGHT.getTypeface(activity));
			detail.setGravity(Gravity.CENTER);
			detail.setTextSize(TypedValue.COMPLEX_UNIT_PX, detailTextSize);
			// The count is shown as plain decimal text, centered in its fixed-height row.
			detail.setText(String.valueOf(numReps));
			LayoutParams detailParams = new RelativeLayout.LayoutParams(
				     LayoutParams.MATCH_PARENT, countRowHeight);
			detailParams.addRule(RelativeLayout.BELOW, header.getId());
			addView(detail, detailParams);
			
			
			TextView congrats = new TextView(activity);
			congrats.setId(3);
			congrats.setTextColor(MainActivity.translucentWhite);
			congrats.setTypeface(FontWeight.LIGHT.getTypeface(activity));
			congrats.setGravity(Gravity.CENTER);
			congrats.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyTextSize);
			congrats.setText(R.string.dialog_workout_complete_msgtotal);
			LayoutParams congratsParams = new RelativeLayout.LayoutParams(
				     LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Each row is anchored below the previous one by id: title, count, message, then the
			// share button.
			congratsParams.addRule(RelativeLayout.BELOW, detail.getId());
			int sidePadding = TabPager.sideMargin;
			congratsParams.setMargins(sidePadding, 0, sidePadding, sidePadding);
			addView(congrats, congratsParams);
			
			// cancel() resolves to the outer dialog, so tapping the content triggers the same
			// cancel listener as back or an outside touch.
			setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						cancel();
					}
				});
			
			
				// "Share" button
				// The title size truncated to whole pixels; the share icon uses it for both width
				// and height.
				int shareIconSize = (int) textSize;
				// The share label size is fitted twice: first from the icon size within 45% of the
				// width, then from that result within 40%. The label receives the second result.
				float shareFont = activity.fitTextSize(activity.getString(R.string.dialog_levelup_share_button),
					 shareIconSize, 0.45f * dialogWidth);
				RelativeLayout shareButtonWidget = new RelativeLayout(activity);
				shareButtonWidget.setBackgroundResource(R.drawable.btnshare);
				shareButtonWidget.setId(4);
		
				ImageView iconView = new ImageView(activity);
				iconView.setId(5);
				iconView.setScaleType(ImageView.ScaleType.FIT_XY);
				iconView.setImageResource(R.mipmap.btnshare2);
				LayoutParams layoutParams = new RelativeLayout.LayoutParams(shareIconSize, shareIconSize);
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layoutParams.leftMargin = TabPager.sideMargin / 3;
				shareButtonWidget.addView(iconView, layoutParams);
		
				
				TextView shareText = new TextView(activity);
				shareText.setId(6);
				shareText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					activity.fitTextSize(activity.getString(R.string.dialog_levelup_share_button),
						shareFont, dialogWidth * 0.4f));
				shareText.setTextColor(Color.WHITE);
				shareText.setTypeface(FontWeight.BOLD.getTypeface(activity));
				shareText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				shareText.setText(R.string.dialog_levelup_share_button);
				RelativeLayout.LayoutParams sharelayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				sharelayoutParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
				int sideMargin = TabPager.sideMargin;
				sharelayoutParams.setMargins(sideMargin/2,sideMargin/3,sideMargin,sideMargin/3);
				shareButtonWidget.addView(shareText, sharelayoutParams);

				// on click function
				final String shareNum = String.valueOf(numReps);
				// Builds the share text from a template by replacing every "%%" with the rep
				// count; with 25 reps, each "%%" becomes "25". It then appends the app name in
				// quotes, plus a newline and the Google Play listing address for this package.
				shareButtonWidget.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String sharedText = "";
							sharedText += activity.getString(R.string.dialog_levelup_share_text);
							sharedText = sharedText.replace("%%", shareNum)+ " \""+activity.getString(R.string.app_name)+"\"";
							sharedText += "\nhttps://play.google.com/store/apps/details?id="
								 + activity.getPackageName();
							String shareHeader = activity.getResources().getString(R.string.app_header_sharelink);

							Intent intent = new Intent(Intent.ACTION_SEND);
								
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, sharedText);
							// createChooser shows a picker titled with the share-link header
							// instead of opening a default app directly.
							activity.startActivity(Intent.createChooser(intent, shareHeader));

						}
					});
				
				RelativeLayout.LayoutParams shareparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				shareparams.addRule(RelativeLayout.BELOW, congrats.getId());
				// The share widget wraps its content and is centered horizontally below the
				// message, with the icon at its left and the label to its right.
				shareparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				shareparams.setMargins(sideMargin,0,sideMargin,sideMargin);
				addView(shareButtonWidget, shareparams);
		}
	}
	
}
