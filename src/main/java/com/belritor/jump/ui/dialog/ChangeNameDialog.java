/*
 * Shows a dialog, which back and outside taps cannot close, for changing the leaderboard display
 * name. The login field holds the stored login and is disabled. OK trims both values and runs
 * local checks; if they pass, it calls LeaderboardApi.changeName. Only onSuccess saves login and
 * name in AppPrefs and refreshes the LeaderboardView, while any other result shows a toast and
 * leaves the dialog open. RegisterView builds the layout in code, sizing text from the screen
 * width and placing views with RelativeLayout rules that refer to fixed ids.
 */
package com.belritor.jump.ui.dialog;

import android.app.Dialog;
import android.content.res.Resources;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritor.jump.R;
import com.belritor.jump.application.AppPrefs;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.font.FontWeight;
import com.belritor.jump.ui.workout.TabPager;

public class ChangeNameDialog extends Dialog {
	private MainActivity activity;
	private LeaderboardView callback;
	
	/**
	 * Both fields are assigned inside the RegisterView constructor, which runs during this
	 * dialog's constructor, so they are set before submit can be called.
	 */
	private EditText loginField;
	private EditText nameField;
	
	public ChangeNameDialog(final MainActivity mainActivity, LeaderboardView callback) {
		super(mainActivity);
		activity = mainActivity;
		this.callback = callback;
		
		// Android requires window features to be requested before setContentView, which comes two
		// lines later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		
		// The only ways to close the dialog are the Cancel button and a successful save.
		setCancelable(false);
		setContentView(new RegisterView(activity));
	}
	
	/**
	 * Trimming means " bob " is checked and sent as "bob".
	 */
	private void submit() {
		final String login = loginField.getText().toString().trim();
		final String name = nameField.getText().toString().trim();
				
		// The checks run in order and stop at the first failure, which shows its toast without any
		// network call. The login field cannot be edited, so with no stored login the login is ""
		// and msg_login_empty appears.
		if ("".equals(login)) {
			activity.showToast(R.string.msg_login_empty);
			
		} else if (isValidLogin(login) == false) {
			activity.showToast(R.string.msg_login_invalid2);
			
		} else if ("".equals(name)) {
			activity.showToast(R.string.msg_name_empty);
			
		} else {
			// This local variable named callback hides the LeaderboardView field only inside
			// submit; saveAndClose still uses the field.
			LeaderboardCallback callback = new LeaderboardCallback() {
				@Override
				public void onResult(ResultCode code, String msg) {
					// Only a DATA result whose message contains "Name" counts as a name that is
					// already taken; every other failure shows the connection error toast.
					if (ResultCode.DATA == code && msg.contains("Name")) {
						activity.showToast(R.string.msg_name_exist);
					} else {
						activity.showToast(R.string.msg_connection_error);
					}
				}
				@Override
				public void onSuccess(String msg) {
					saveAndClose(login, name);
				}
			};
			// The dialog stays open while the request runs; it closes only when onSuccess calls
			// saveAndClose.
			LeaderboardApi.changeName(activity, login, name, callback);
		}
	}
	
	private void saveAndClose(String login, String name) {
		// The dialog closes first, then both values are stored with apply, and refresh runs after
		// the store so the view reads the new name.
		cancel();
		AppPrefs.saveLogin(activity, login);
		AppPrefs.saveName(activity, name);
		
		callback.refresh();
	}
	
	private boolean isValidLogin(String login) {
		// The upper bound of 16 matches the LengthFilter on loginField.
		if (login.length() == 0 || login.length() > 16) {
			return false;
		}
		
		char ch;
		boolean valid = true;
		for (int i = 0; i < login.length(); i++) {
			ch = login.charAt(i);
			// Only ASCII digits and letters pass, so "abc_1" or "é" fail. The &= keeps one false
			// result for the rest of the loop.
			valid &= ((ch >= '0' && ch <= '9') ||
							(ch >= 'A' && ch <= 'Z') ||
							(ch >= 'a' && ch <= 'z'));
		}
		
		return valid;
	}
	
	/**
	 * Custom dialog content view
	 */
	private class RegisterView extends RelativeLayout {
		public RegisterView(final MainActivity activity) {
			super(activity);
			setBackgroundColor(MainActivity.backgroundColor);
			
			Resources myResources = activity.getResources();
			
			DisplayMetrics displayMetrics = myResources.getDisplayMetrics();
			// Sizes below are fractions of the full screen width in pixels, not the dialog's
			// measured width.
			float dialogWidth = displayMetrics.widthPixels;
			
			String text = myResources.getString(R.string.tab_leaderboard_dlg_register_title2);
			float maxWidth = dialogWidth * 0.62f;
			float textSize = activity.fitTextSize(text, TabPager.titleTextSize, maxWidth);
			
			// Derived sizes: a 40 px title gives 36 px body text and 80 px tall buttons and title
			// row.
			float bodyTextSize = textSize * 0.90f;
			int buttonHeight = (int) (2.0f * textSize);
			
			// Fitted only to the login label's text against half the width; the name label reuses
			// this size so both labels match.
			float labelSize = activity.fitTextSize(activity.getString(R.string.tab_leaderboard_dlg_register_login),
			                                       TabPager.titleTextSize, dialogWidth * 0.5f);
			
			TextView title = new TextView(activity);
			// The ids 1 and 3 to 8 are what the BELOW rules refer to, so each must stay unique
			// within this layout.
			title.setId(1);
			title.setTextColor(MainActivity.highlightColor);
			title.setTypeface(FontWeight.LIGHT.getTypeface(activity));
			// The title row is buttonHeight tall, and bottom gravity keeps the text near the login
			// label.
			title.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			title.setText(text);
			
			LayoutParams titleParams = new RelativeLayout.LayoutParams(
				     LayoutParams.MATCH_PARENT, buttonHeight);
			titleParams.setMargins(0, 0, 0, 0);
			titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			addView(title, titleParams);
			
			// login
			TextView loginLabel = new TextView(activity);
			loginLabel.setId(3);
			loginLabel.setTextColor(MainActivity.translucentWhite);
			loginLabel.setTypeface(FontWeight.LIGHT.getTypeface(activity));
			loginLabel.setGravity(Gravity.LEFT);
			loginLabel.setTextColor(MainActivity.translucentWhite);
			loginLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
			loginLabel.setText(R.string.tab_leaderboard_dlg_register_login);
			
			LayoutParams loginLabelParams = new RelativeLayout.LayoutParams(
				     LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			loginLabelParams.addRule(RelativeLayout.BELOW, title.getId());
			int sidePadding = TabPager.sideMargin;
			// Spacing comes from TabPager.sideMargin: half of it above the login label and a
			// quarter below.
			loginLabelParams.setMargins(sidePadding, sidePadding / 2, sidePadding, sidePadding / 4);
			addView(loginLabel, loginLabelParams);
			
			loginField = new EditText(activity);
			loginField.setId(4);
			loginField.setSingleLine();
			loginField.setMaxLines(1);
			loginField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
			loginField.setTypeface(FontWeight.REGULAR.getTypeface(activity));
			loginField.setGravity(Gravity.LEFT);
			loginField.setBackgroundResource(R.drawable.texteditbg);
			loginField.setTextColor(MainActivity.translucentWhite);
			loginField.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyTextSize);
			loginField.setText(AppPrefs.getLogin(activity));
			// Disabled, so the login can't be changed here and submit always sends the stored
			// login.
			loginField.setEnabled(false);
			loginField.setTextIsSelectable(true);
			
			LayoutParams loginFieldParams = new RelativeLayout.LayoutParams(
				     RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			loginFieldParams.addRule(RelativeLayout.BELOW, loginLabel.getId());
			loginFieldParams.setMargins(sidePadding, 0, sidePadding, sidePadding);
			addView(loginField, loginFieldParams);
						
			// display name
			TextView nameLabel = new TextView(activity);
			nameLabel.setId(5);
			nameLabel.setTextColor(MainActivity.translucentWhite);
			nameLabel.setTypeface(FontWeight.LIGHT.getTypeface(activity));
			nameLabel.setGravity(Gravity.LEFT);
			nameLabel.setTextColor(MainActivity.translucentWhite);
			nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
			nameLabel.setText(R.string.tab_leaderboard_dlg_register_displayname);
			
			LayoutParams nameLabelParams = new RelativeLayout.LayoutParams(
				     LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			nameLabelParams.addRule(RelativeLayout.BELOW, loginField.getId());
			nameLabelParams.setMargins(sidePadding, sidePadding / 4, sidePadding,  sidePadding / 4);
			addView(nameLabel, nameLabelParams);
			
			nameField = new EditText(activity);
			nameField.setId(6);
			nameField.setSingleLine();
			nameField.setMaxLines(1);
			nameField.setTypeface(FontWeight.REGULAR.getTypeface(activity));
			nameField.setGravity(Gravity.LEFT);
			
			float maxNameChars = 25;
			// The filter limits the name to 25 characters, spaces included; trimming happens only
			// in submit.
			nameField.setFilters(new InputFilter[] { new InputFilter.LengthFilter((int) maxNameChars) });
			
			nameField.setBackgroundResource(R.drawable.texteditbg);
			nameField.setTextColor(MainActivity.translucentWhite);
			nameField.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyTextSize);			
			// Prefilled with the stored name, so pressing OK without edits resends the current
			// name.
			nameField.setText(AppPrefs.getDisplayName(activity));
			
			LayoutParams nameFieldParams = new RelativeLayout.LayoutParams(
				     RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			nameFieldParams.addRule(RelativeLayout.BELOW, nameLabel.getId());
			nameFieldParams.setMargins(sidePadding, 0, sidePadding, sidePadding);
			addView(nameField, nameFieldParams);
			
			// Ok button
			String okString = activity.getString(R.string.btn_ok);
			String cancelString = activity.getString(R.string.btn_cancel);
			// Fitted from the longer of the two labels in upper case, against 20% of the screen
			// width, so both buttons share one text size.
			float buttonTextSize = activity.fitTextSize((okString.length() > cancelString.length()
				 ? okString : cancelString).toUpperCase(),
				 bodyTextSize, dialogWidth * 0.20f, FontWeight.REGULAR.getTypeface(activity));
			LinearLayout buttonLayout = new LinearLayout(activity);
			buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			LayoutParams buttonsLayoutParams = new RelativeLayout.LayoutParams(
				     LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			buttonsLayoutParams.addRule(RelativeLayout.BELOW, nameField.getId());
			
			Button okButton = new Button(activity);
			okButton.setId(7);
			okButton.setPadding(0, 0, 0, 0);
			okButton.setBackgroundColor(MainActivity.backgroundColor);
			okButton.setTextColor(MainActivity.translucentWhite);
			okButton.setTypeface(FontWeight.LIGHT.getTypeface(activity));
			okButton.setText(R.string.btn_ok);
			okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
			okButton.setHeight(buttonHeight);
			okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						submit();
					}
				});
			
			LinearLayout.LayoutParams okButtonParams = new LinearLayout.LayoutParams(
				     LayoutParams.MATCH_PARENT, buttonHeight);
			// Both buttons have weight 0.5 in a horizontal row, so they split its width equally.
			okButtonParams.weight = 0.5f;
			
			buttonLayout.addView(okButton, okButtonParams);
			
			Button cancelButton = new Button(activity);
			cancelButton.setId(8);
			cancelButton.setPadding(0, 0, 0, 0);
			cancelButton.setBackgroundColor(MainActivity.backgroundColor);
			cancelButton.setTextColor(MainActivity.translucentWhite);
			cancelButton.setTypeface(FontWeight.LIGHT.getTypeface(activity));
			cancelButton.setText(R.string.btn_cancel);
			cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
			cancelButton.setHeight(buttonHeight);
			cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closes without saving and without calling refresh.
						cancel();
					}
				});
			
			LinearLayout.LayoutParams cancelButtonParams = new LinearLayout.LayoutParams(
				     LayoutParams.MATCH_PARENT, buttonHeight);
			cancelButtonParams.weight = 0.5f;
			
			buttonLayout.addView(cancelButton, cancelButtonParams);
			
			// The button row is placed below nameField through the rule added to
			// buttonsLayoutParams.
			addView(buttonLayout, buttonsLayoutParams);
		}
	}
}
