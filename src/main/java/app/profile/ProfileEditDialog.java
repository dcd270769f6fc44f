/*
 * Builds, in code, a centered modal form with a name field, a goal field, and OK and Cancel
 * buttons, for either a new or an existing profile. The constructor stores its arguments and
 * installs an inner ContentLayout, which lays out the views and assigns the two EditText fields
 * that save() later reads. OK calls save(), which validates the text and passes the result to the
 * ProfileView listener through createProfile or saveProfile before closing. Cancel closes without
 * touching the listener or the profile.
 */
package app.profile;

import android.app.Dialog;
import android.text.InputFilter;
import android.text.InputType;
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
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.workout.TabPager;
import com.belritor.jump.ui.font.FontWeight;

/**
 * Modal dialog used both to create a profile and to edit one. With isNew false, the profile
 * argument must be non-null, because its name and goal prefill the inputs and save writes back to
 * it. setCancelable(false) closes it only through the two buttons.
 */
class ProfileEditDialog extends Dialog {

    /**
     * Decides which title is shown, whether the inputs are prefilled, and which listener method
     * save() calls.
     */
    private boolean isNew;
    /**
     * save() changes this object's name and goal in place, so the caller's instance is already
     * modified before listener.saveProfile runs.
     */
    private Profile profile;
    private ProfileView listener;
    private MainActivity activity;
    /**
     * Both inputs are created by ContentLayout during construction and read by save(), so they are
     * set before any button can be clicked.
     */
    private EditText goalInput;
    private EditText nameInput;

    ProfileEditDialog(MainActivity appActivity, ProfileView listener, boolean isNew, Profile profile) {
        super(appActivity);
        this.isNew = isNew;
        this.activity = appActivity;
        this.profile = profile;
        this.listener = listener;
        // requestFeature must run before any content is added, or Android throws, so this call
        // stays ahead of setContentView.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().getAttributes().gravity = Gravity.CENTER;
        this.setCancelable(false);
        this.setContentView(new ContentLayout(appActivity));
    }

    /**
     * Checks run in a fixed order: name present, goal present, goal minimum. Each failure shows
     * one toast and returns with the dialog still open, because cancel() is reached only on
     * success. Both texts are trimmed first, so a name made only of spaces counts as empty.
     */
    private void save() {
        String name = nameInput.getText().toString().trim();
        String goalString = goalInput.getText().toString().trim();
        if ("".equals(name)) {
            activity.showToast(R.string.msg_profile_name_empty);
        } else if ("".equals(goalString)) {
            activity.showToast(R.string.msg_main_goal_empty);
        } else {
            int goal = Integer.parseInt(goalString);
            // The minimum of 500 is also appended to the message. For example, "499" is rejected
            // with the message followed by " 500", while "500" is accepted.
            if (goal < 500) {
                String txt = activity.getString(R.string.msg_main_goal_invalid) + " " + 500;
                activity.showToast(txt);
            } else {
                // For a new profile the listener builds it from name and goal alone. An existing
                // profile is changed in place and passed back whole.
                if (isNew) {
                    listener.createProfile(name, goal);
                } else {
                    profile.setName(name);
                    profile.setGoal(goal);
                    listener.saveProfile(profile);
                }
                // Closing through cancel(), as the Cancel button also does, means any
                // OnCancelListener set on the dialog runs on both paths.
                this.cancel();
            }
        }
    }

    /**
     * The whole form is one RelativeLayout in which each row is placed BELOW the previous view's
     * id. The numeric ids set here must therefore stay unique and be assigned before the rule that
     * names them.
     */
    private class ContentLayout extends RelativeLayout {

        public ContentLayout(MainActivity appActivity) {
            super(appActivity);
            this.setBackgroundColor(MainActivity.backgroundColor);
            // All sizes derive from the screen width. The title is passed to fitTextSize with 62%
            // of it and the field labels with 50%. Input text is 90% of the resulting title size,
            // and the title and button rows are twice the title size tall.
            int width = appActivity.getResources().getDisplayMetrics().widthPixels;
            String rawTitle = appActivity.getResources().getString(isNew ? R.string.dlg_profile_new : R.string.dlg_profile_edit);
            float rawTitleFontSize = TabPager.titleTextSize;
            float rawTitleWidth = (0.62f * width);
            float titleSize = appActivity.fitTextSize(rawTitle, rawTitleFontSize, rawTitleWidth);
            float rawItemFontSize = 0.80f * TabPager.titleTextSize;
            float rawItemSize = (0.50f * width);
            float labelFontSize = 0.9f * titleSize;
            int lineHeight = (int) (2.0f * titleSize);

            String nameLabelText = appActivity.getString(R.string.dlg_profile_name);
            String goalLabelText = appActivity.getString(R.string.dlg_profile_goal);
            // Only the longer of the two label strings is measured (goal on a tie), and the size
            // found is applied to both labels so they match.
            String longerLabelText = nameLabelText.length() <= goalLabelText.length() ? goalLabelText : nameLabelText;
            float labelSize = appActivity.fitTextSize(longerLabelText, rawItemFontSize, rawItemSize);

            TextView descriptionView = new TextView(appActivity);
            descriptionView.setId(100);
            descriptionView.setTextColor(MainActivity.highlightColor);
            descriptionView.setTypeface(FontWeight.LIGHT.getTypeface(appActivity));
            // Bottom gravity sets the title against the lower edge of its lineHeight-tall row,
            // just above the name label.
            descriptionView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            descriptionView.setText(rawTitle);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, lineHeight);
            lp.setMargins(0, 0, 0, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            this.addView(descriptionView, lp);

            TextView nameLabel = new TextView(appActivity);
            nameLabel.setId(102);
            nameLabel.setTextColor(MainActivity.translucentWhite);
            nameLabel.setTypeface(FontWeight.LIGHT.getTypeface(appActivity));
            nameLabel.setGravity(Gravity.LEFT);
            nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
            nameLabel.setText(R.string.dlg_profile_name);
            RelativeLayout.LayoutParams nameLabelParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            nameLabelParams.addRule(RelativeLayout.BELOW, descriptionView.getId());
            // The name label gets half a side margin above and a quarter below, so it sits closer
            // to its input than to the title. The goal label later uses a full margin above to
            // separate the two field groups.
            nameLabelParams.setMargins(TabPager.sideMargin, TabPager.sideMargin / 2, TabPager.sideMargin, TabPager.sideMargin / 4);
            this.addView(nameLabel, nameLabelParams);

            nameInput = new EditText(appActivity);
            nameInput.setId(103);
            nameInput.setSingleLine();
            nameInput.setMaxLines(1);
            nameInput.setTextColor(MainActivity.translucentWhite);
            nameInput.setTypeface(FontWeight.REGULAR.getTypeface(appActivity));
            nameInput.setGravity(Gravity.LEFT);
            nameInput.setBackgroundResource(R.drawable.texteditbg);
            nameInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelFontSize);
            // In create mode the profile is never read, here or in save(), so it may be null.
            if (!isNew) nameInput.setText(profile.getName());
            RelativeLayout.LayoutParams nameInputParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            nameInputParams.addRule(RelativeLayout.BELOW, nameLabel.getId());
            nameInputParams.setMargins(TabPager.sideMargin, 0, TabPager.sideMargin, 0);
            this.addView(nameInput, nameInputParams);

            TextView goalLabel = new TextView(appActivity);
            goalLabel.setId(101);
            goalLabel.setTextColor(MainActivity.translucentWhite);
            goalLabel.setTypeface(FontWeight.LIGHT.getTypeface(appActivity));
            goalLabel.setGravity(Gravity.LEFT);
            goalLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
            goalLabel.setText(R.string.dlg_profile_goal);
            RelativeLayout.LayoutParams goalLabelParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            goalLabelParams.addRule(RelativeLayout.BELOW, nameInput.getId());
            goalLabelParams.setMargins(TabPager.sideMargin, TabPager.sideMargin, TabPager.sideMargin, TabPager.sideMargin / 4);
            this.addView(goalLabel, goalLabelParams);

            goalInput = new EditText(appActivity);
            goalInput.setId(105);
            goalInput.setSingleLine();
            goalInput.setMaxLines(1);
            goalInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Caps the goal at four characters, so save() never parses more than 9999. The 500
            // minimum is enforced only in save().
            goalInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
            goalInput.setTextColor(MainActivity.translucentWhite);
            goalInput.setTypeface(FontWeight.REGULAR.getTypeface(appActivity));
            goalInput.setGravity(Gravity.LEFT);
            goalInput.setBackgroundResource(R.drawable.texteditbg);
            goalInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelFontSize);
            if (!isNew) goalInput.setText(String.valueOf(profile.getGoal()));
            RelativeLayout.LayoutParams goalInputParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
  	        goalInputParams.addRule(RelativeLayout.BELOW, goalLabel.getId());
  	        goalInputParams.setMargins(TabPager.sideMargin, 0, TabPager.sideMargin, TabPager.sideMargin);
  	        this.addView(goalInput, goalInputParams);

            String okText = activity.getString(R.string.btn_ok);
            String cancelText = activity.getString(R.string.btn_cancel);
            // Measures the longer button caption, upper-cased, against 20% of the screen width
            // with the regular typeface, and applies that one size to both buttons.
            String longerButtonText = okText.length() <= cancelText.length() ? cancelText.toUpperCase() : okText.toUpperCase();
            float optionSize = appActivity.fitTextSize(longerButtonText, labelFontSize, width * 0.20f, FontWeight.REGULAR.getTypeface(appActivity));

            LinearLayout buttonsBar = new LinearLayout(appActivity);
            buttonsBar.setOrientation(LinearLayout.HORIZONTAL);
            RelativeLayout.LayoutParams linl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
  	  	    // The bar is anchored below goalInput, the last view in the BELOW chain.
  	  	    linl.addRule(RelativeLayout.BELOW, goalInput.getId());

  	  	    Button okButton = new Button(appActivity);
  	  	    okButton.setId(107);
  	  	    okButton.setPadding(0, 0, 0, 0);
  	  	    okButton.setBackgroundColor(MainActivity.backgroundColor);
  	  	    okButton.setTextColor(MainActivity.translucentWhite);
  	  	    okButton.setTypeface(FontWeight.LIGHT.getTypeface(appActivity));
  	  	    okButton.setText(R.string.btn_ok);
  	  	    okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionSize);
  	  	    okButton.setHeight(lineHeight);
  	  	    okButton.setOnClickListener(new View.OnClickListener() {
  	          @Override public void onClick(View v) { save(); }
  	        });
  	  	    // Both buttons are MATCH_PARENT with equal 0.5 weights, which splits the bar width
  	  	    // evenly between them.
  	  	    LinearLayout.LayoutParams buttonlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, lineHeight);
            buttonlp.weight = 0.5f;
  	  	    buttonsBar.addView(okButton, buttonlp);

  	  	    Button cancelButton = new Button(appActivity);
  	  	    cancelButton.setId(108);
  	  	    cancelButton.setPadding(0, 0, 0, 0);
  	  	    cancelButton.setBackgroundColor(MainActivity.backgroundColor);
  	  	    cancelButton.setTextColor(MainActivity.translucentWhite);
  	  	    cancelButton.setTypeface(FontWeight.LIGHT.getTypeface(appActivity));
  	  	    cancelButton.setText(R.string.btn_cancel);
  	  	    cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionSize);
  	  	    cancelButton.setHeight(lineHeight);
  	  	    // Closes without calling save(), so nothing reaches the listener and an edited profile
  	  	    // keeps its old values.
  	  	    cancelButton.setOnClickListener(new View.OnClickListener() {
  	          @Override public void onClick(View v) { ProfileEditDialog.this.cancel(); }
  	        });
  	  	    buttonlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, lineHeight);
  	  	    buttonlp.weight = 0.5f;
  	  	    buttonsBar.addView(cancelButton, buttonlp);

            this.addView(buttonsBar, linl);
        }
    }

}
