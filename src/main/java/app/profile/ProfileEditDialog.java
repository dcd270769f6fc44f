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

    private boolean isNew;
    private Profile profile;
    private ProfileView listener;
    private MainActivity activity;
    private EditText goalInput;
    private EditText nameInput;

    ProfileEditDialog(MainActivity appActivity, ProfileView listener0, boolean isNew, Profile profile) {
        super(appActivity);
        this.isNew = isNew;
        this.activity = appActivity;
        this.profile = profile;
        this.listener = listener0;
        // Requesting a window feature must happen before setContentView, which is why it comes
        // ahead of the layout below.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().getAttributes().gravity = Gravity.CENTER;
        this.setCancelable(false);
        this.setContentView(new ContentLayout(appActivity));
    }

    /**
     * Rules checked in order are: a non-empty trimmed name, a non-empty goal, and a goal of at
     * least 500. Each failure shows a toast and leaves the dialog open. The goal field accepts
     * digits only, up to 4 characters, so it parses as 0 to 9999.
     */
    private void save() {
        String name = nameInput.getText().toString().trim();
        String goalString = goalInput.getText().toString().trim();
        if ("".equals(name)) {
            activity.showToast(R.string.msg_profile_name_empty);
        } else if ("".equals(goalString)) {
            activity.showToast(R.string.msg_main_goal_empty);
        } else {
            // The number-only input type and length filter on goalInput keep this parse within int
            // range.
            int goal = Integer.parseInt(goalString);
            if (goal < 500) {
                String txt = activity.getString(R.string.msg_main_goal_invalid) + " " + 500;
                activity.showToast(txt);
            } else {
                if (isNew) {
                    listener.createProfile(name, goal);
                } else {
                    profile.setName(name);
                    profile.setGoal(goal);
                    listener.saveProfile(profile);
                }
                // The dialog closes only after a successful create or save.
                this.cancel();
            }
        }
    }

    /**
     * Views are placed with RelativeLayout BELOW rules keyed on the ids set below. Those ids must
     * stay distinct within this layout, or the stacking breaks.
     */
    private class ContentLayout extends RelativeLayout {

        public ContentLayout(MainActivity appActivity) {
            super(appActivity);
            this.setBackgroundColor(MainActivity.backgroundColor);
            int width = appActivity.getResources().getDisplayMetrics().widthPixels;
            String rawTitle = appActivity.getResources().getString(isNew ? R.string.dlg_profile_new : R.string.dlg_profile_edit);
            float rawTitleFontSize = TabPager.titleTextSize;
            float rawTitleWidth = (0.62f * width);
            // The title font shrinks to fit 62 percent of the screen width. Label, input and
            // button sizes derive from it or from the same base size.
            float titleSize = appActivity.fitTextSize(rawTitle, rawTitleFontSize, rawTitleWidth);
            float rawItemFontSize = 0.80f * TabPager.titleTextSize;
            float rawItemSize = (0.50f * width);
            float labelFontSize = 0.9f * titleSize;
            int lineHeight = (int) (2.0f * titleSize);

            String str1 = appActivity.getString(R.string.dlg_profile_name);
            String str2 = appActivity.getString(R.string.dlg_profile_goal);
            // Both field labels share one size, fitted to the longer of the two strings, so they
            // render alike. The same applies to the button captions below, fitted in uppercase to
            // 20 percent of the width.
            String rawItem4 = str1.length() <= str2.length() ? str2 : str1;
            float labelSize = appActivity.fitTextSize(rawItem4, rawItemFontSize, rawItemSize);

            TextView descriptionView = new TextView(appActivity);
            descriptionView.setId(100);
            descriptionView.setTextColor(MainActivity.highlightColor);
            descriptionView.setTypeface(FontWeight.LIGHT.getTypeface(appActivity));
            descriptionView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            descriptionView.setText(rawTitle);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) lineHeight);
            lp.setMargins(0, 0, 0, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            this.addView(descriptionView, lp);

            TextView item1View = new TextView(appActivity);
            item1View.setId(102);
            item1View.setTextColor(MainActivity.translucentWhite);
            item1View.setTypeface(FontWeight.LIGHT.getTypeface(appActivity));
            item1View.setGravity(Gravity.LEFT);
            item1View.setTextColor(MainActivity.translucentWhite);
            item1View.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
            item1View.setText(R.string.dlg_profile_name);
            RelativeLayout.LayoutParams lpl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lpl.addRule(RelativeLayout.BELOW, descriptionView.getId());
            lpl.setMargins(TabPager.sideMargin, TabPager.sideMargin / 2, TabPager.sideMargin, TabPager.sideMargin / 4);
            this.addView(item1View, lpl);

            nameInput = new EditText(appActivity);
            nameInput.setId(103);
            nameInput.setSingleLine();
            nameInput.setMaxLines(1);
            nameInput.setTextColor(MainActivity.translucentWhite);
            nameInput.setTypeface(FontWeight.REGULAR.getTypeface(appActivity));
            nameInput.setGravity(Gravity.LEFT);
            nameInput.setBackgroundResource(R.drawable.texteditbg);
            nameInput.setTextColor(MainActivity.translucentWhite);
            nameInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelFontSize);
            if (!isNew) nameInput.setText(profile.getName());
            RelativeLayout.LayoutParams lpinp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lpinp1.addRule(RelativeLayout.BELOW, item1View.getId());
            lpinp1.setMargins(TabPager.sideMargin, 0, TabPager.sideMargin, 0);
            this.addView(nameInput, lpinp1);

            TextView item2View = new TextView(appActivity);
            item2View.setId(101);
            item2View.setTextColor(MainActivity.translucentWhite);
            item2View.setTypeface(FontWeight.LIGHT.getTypeface(appActivity));
            item2View.setGravity(Gravity.LEFT);
            item2View.setTextColor(MainActivity.translucentWhite);
            item2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
            item2View.setText(R.string.dlg_profile_goal);
            RelativeLayout.LayoutParams lplp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lplp.addRule(RelativeLayout.BELOW, nameInput.getId());
            lplp.setMargins(TabPager.sideMargin, TabPager.sideMargin, TabPager.sideMargin, TabPager.sideMargin / 4);
            this.addView(item2View, lplp);

            goalInput = new EditText(appActivity);
            goalInput.setId(105);
            goalInput.setSingleLine();
            goalInput.setMaxLines(1);
            goalInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            goalInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
            goalInput.setTextColor(MainActivity.translucentWhite);
            goalInput.setTypeface(FontWeight.REGULAR.getTypeface(appActivity));
            goalInput.setGravity(Gravity.LEFT);
            goalInput.setBackgroundResource(R.drawable.texteditbg);
            goalInput.setTextColor(MainActivity.translucentWhite);
            goalInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelFontSize);
            if (!isNew) goalInput.setText(String.valueOf(profile.getGoal()));
            RelativeLayout.LayoutParams lpinp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
  	        lpinp.addRule(RelativeLayout.BELOW, item2View.getId());
  	        lpinp.setMargins(TabPager.sideMargin, 0, TabPager.sideMargin, TabPager.sideMargin);
  	        this.addView(goalInput, lpinp);

            String strokeOk = activity.getString(R.string.btn_ok);
            String strokeCancel = activity.getString(R.string.btn_cancel);
            String strokeLonger = strokeOk.length() <= strokeCancel.length() ? strokeCancel.toUpperCase() : strokeOk.toUpperCase();
            float rawOptFontSize = labelFontSize;
            float optionSize = appActivity.fitTextSize(strokeLonger, rawOptFontSize, width * 0.20f, FontWeight.REGULAR.getTypeface(appActivity));

            LinearLayout buttonsBar = new LinearLayout(appActivity);
            buttonsBar.setOrientation(LinearLayout.HORIZONTAL);
            RelativeLayout.LayoutParams linl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
  	  	    linl.addRule(RelativeLayout.BELOW, goalInput.getId());

  	  	    Button okButton = new Button(appActivity);
  	  	    okButton.setId(107);
  	  	    okButton.setPadding(0, 0, 0, 0);
  	  	    okButton.setBackgroundColor(MainActivity.backgroundColor);
  	  	    okButton.setTextColor(MainActivity.translucentWhite);
  	  	    okButton.setTypeface(FontWeight.LIGHT.getTypeface(appActivity));
  	  	    okButton.setText(R.string.btn_ok);
  	  	    okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionSize);
  	  	    okButton.setHeight((int) lineHeight);
  	  	    okButton.setOnClickListener(new View.OnClickListener() {
  	          @Override public void onClick(View v) { save(); }
  	        });
  	  	    // Equal weights split the bar evenly between OK and Cancel.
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
  	  	    cancelButton.setHeight((int) lineHeight);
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
