/*
 * Lets the user type a whole number for a ValuePicker. The field starts with the picker's current
 * value, uses a numeric keyboard and holds at most four characters. OK calls submitValue, which
 * checks the number against the current profile's goal. A valid number is written to the target
 * and the dialog closes; any other input shows a toast and the dialog stays open. Cancel closes
 * without touching the target, and back does not close the dialog.
 */
package com.belritor.jump.ui.dialogs;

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
import android.widget.Toast;

import com.belritor.jump.R;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.font.FontWeight;
import com.belritor.jump.ui.workout.TabPager;
import com.belritor.jump.ui.workout.ValuePicker;

import app.profile.Profile;
import app.profile.ProfileStore;

public class ValueInputDialog extends Dialog
{
  private MainActivity activity;
  /**
   * The field is created by ValueInputLayout during the constructor, so it is already set before
   * any button can call submitValue.
   */
  private EditText inputField;
  /**
   * The target is written only by submitValue, and only when the number is accepted.
   */
  private ValuePicker target;

  public ValueInputDialog(MainActivity activity, ValuePicker target)
  {
    super(activity);
    
    this.activity = activity;
    this.target = target;
    
    this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    this.getWindow().getAttributes().gravity = Gravity.CENTER;
    // The dialog cannot be cancelled by back or an outside tap, so the OK and Cancel buttons are
    // the only ways out.
    this.setCancelable(false);
    this.setContentView(new ValueInputLayout(this.activity));
  }

  /**
   * The accepted range is 0 up to the current profile's goal, inclusive. Empty or non-numeric
   * text, a negative number, or a number above the goal keeps the dialog open and shows a toast.
   */
  private void submitValue()
  {
    // Surrounding spaces are trimmed before parsing, so " 42 " is read as 42.
    String strValue = inputField.getText().toString().trim();
    boolean isCorrect = false;
    int iValue = 0;
    
    try
    {
      // parseInt throws NumberFormatException for empty or non-numeric text. The catch below
      // leaves isCorrect false, which leads to the toast.
      iValue = Integer.parseInt(strValue);
      Profile profile = ProfileStore.getCurrent();
      // With a goal of 50, an entry of 50 is accepted, while 60 or -1 fails and shows the toast.
      isCorrect = (iValue >= 0) && (iValue <= profile.getGoal());
    }
    catch (NumberFormatException x)
    {
    }
    
    if (isCorrect)
    {
      this.target.setValue(iValue);
      // The dialog closes only after the value has been handed to the target.
      this.cancel();
    }
    else
    {
      Toast toast = Toast.makeText(activity, R.string.msg_incorrect_value, Toast.LENGTH_LONG);
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();
    }
  }
  
  private class ValueInputLayout extends RelativeLayout
  {
    public ValueInputLayout(MainActivity context)
    {
      super(context);

      this.setBackgroundColor(MainActivity.backgroundColor);
      
      int width = context.getResources().getDisplayMetrics().widthPixels;
      String strEnterValue = context.getResources().getString(R.string.msg_enter_value);

      // The title size is fitted to 62% of the screen width. The input text uses 90% of that size,
      // and the row heights use twice that size.
      float fontSize = context.fitTextSize(strEnterValue, TabPager.titleTextSize, width * 0.62f);
      
      float inputSize = fontSize * 0.9f;
      
      final int captionHeight = (int)(fontSize * 2);
      
      TextView lblTitle = new TextView(context);
      lblTitle.setId(1);
      lblTitle.setTextColor(MainActivity.highlightColor);
      lblTitle.setTypeface(FontWeight.LIGHT.getTypeface(context));
      lblTitle.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
      lblTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
      lblTitle.setText(strEnterValue);
      
      LayoutParams lpTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, captionHeight);
      lpTitle.setMargins(0, 0, 0, 0);
      lpTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      this.addView(lblTitle, lpTitle);
      
      inputField = new EditText(context);
      inputField.setId(3);
      inputField.setSingleLine();
      inputField.setMaxLines(1);
      // TYPE_CLASS_NUMBER brings up a numeric keyboard, but submitValue still checks the text
      // itself.
      inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
      // The four-character cap limits typed numbers to 9999, well within int range for parseInt.
      inputField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
      inputField.setTypeface(FontWeight.REGULAR.getTypeface(context));
      inputField.setGravity(Gravity.LEFT);
      inputField.setBackgroundResource(R.drawable.texteditbg);
      inputField.setTextColor(MainActivity.translucentWhite);
      inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputSize);
      // The field is prefilled with the target's current value, so pressing OK without edits
      // submits that value again.
      inputField.setText(String.valueOf(target.getValue()));
      
      LayoutParams lpInputField = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      lpInputField.addRule(RelativeLayout.BELOW, lblTitle.getId());
      lpInputField.setMargins(TabPager.sideMargin, TabPager.sideMargin, TabPager.sideMargin, TabPager.sideMargin);
      this.addView(inputField, lpInputField);
      
      String okLabel = context.getString(R.string.btn_ok);
      String cancelLabel = context.getString(R.string.btn_cancel);
      
      // Only the longer of the two labels is measured, in upper case. For labels "OK" and
      // "Cancel", "CANCEL" would be measured. The size that fits it is then applied to both
      // buttons so their text matches.
      String longerLabel = (okLabel.length() > cancelLabel.length()) ? okLabel : cancelLabel;
      longerLabel = longerLabel.toUpperCase();
      
      // The label is fitted within 20% of the screen width using the REGULAR typeface, starting
      // from the input size.
      float buttonSize = context.fitTextSize(longerLabel, inputSize, width * 0.2f, FontWeight.REGULAR.getTypeface(context));
      
      LinearLayout pnlButtons = new LinearLayout(context);
      pnlButtons.setOrientation(LinearLayout.HORIZONTAL);
      
      LayoutParams lpButtons = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      lpButtons.addRule(RelativeLayout.BELOW, inputField.getId());
      
      Button okButton = new Button(context);
      okButton.setId(4);
      okButton.setPadding(0, 0, 0, 0);
      okButton.setBackgroundColor(MainActivity.backgroundColor);
      okButton.setTextColor(MainActivity.translucentWhite);
      okButton.setTypeface(FontWeight.LIGHT.getTypeface(context));
      okButton.setText(R.string.btn_ok);
      okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize);
      okButton.setHeight(captionHeight);
      okButton.setOnClickListener(new View.OnClickListener() 
      {
        @Override
        public void onClick(View view) 
        {
          submitValue();
        }
      });
      
      LinearLayout.LayoutParams okButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, captionHeight);
      // Equal weights of 0.5 on both MATCH_PARENT buttons split the row evenly between OK and
      // Cancel.
      okButtonParams.weight = 0.5f;
      pnlButtons.addView(okButton, okButtonParams);

      Button cancelButton = new Button(context);
      cancelButton.setId(5);
      cancelButton.setPadding(0, 0, 0, 0);
      cancelButton.setBackgroundColor(MainActivity.backgroundColor);
      cancelButton.setTextColor(MainActivity.translucentWhite);
      cancelButton.setTypeface(FontWeight.LIGHT.getTypeface(context));
      cancelButton.setText(R.string.btn_cancel);
      cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize);
      cancelButton.setHeight(captionHeight);
      cancelButton.setOnClickListener(new View.OnClickListener() 
      {
        @Override
        public void onClick(View view) 
        {
          // Cancel closes the dialog without reading the field, so the target keeps its old value.
          cancel();
        }
      });
      
      LinearLayout.LayoutParams cancelButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, captionHeight);
      cancelButtonParams.weight = 0.5f;
      pnlButtons.addView(cancelButton, cancelButtonParams);
      
      this.addView(pnlButtons, lpButtons);
    }
    
  }
}
