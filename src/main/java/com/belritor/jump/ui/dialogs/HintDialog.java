/*
 * Shows a tip dialog that back cannot close, with a title, a message, a "don't show again" row and
 * an OK button. Each tap on the row flips dontShowAgain and writes its inverse through AppPrefs,
 * to the test-hint or the workout-hint setting depending on isTestHint. The same tap swaps the
 * row's checkbox image. The preference is written at the moment of the tap, not when the dialog
 * closes, so OK only has to close the dialog. One height, captionHeight, sizes the title row, the
 * checkbox, the row label and the button.
 */
package com.belritor.jump.ui.dialogs;

import android.app.Dialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritor.jump.R;
import com.belritor.jump.application.AppPrefs;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.font.FontWeight;
import com.belritor.jump.ui.workout.TabPager;

/**
 * One-time tip dialog. isTestHint decides which preference the "don't show again" box writes.
 */
public class HintDialog extends Dialog
{
  private MainActivity activity;
  
  private boolean isTestHint;
  /**
   * Starts false to match the cb_disabled image set on the checkbox. Nothing writes the preference
   * unless the row is tapped, so pressing OK without tapping leaves the stored value as it was.
   */
  private boolean dontShowAgain;
  
  public HintDialog(MainActivity activity, boolean isTestHint)
  {
    super(activity);
    
    this.activity = activity;
    this.isTestHint = isTestHint;
    this.dontShowAgain = false;
    
    this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    this.getWindow().getAttributes().gravity = Gravity.CENTER;
    // Back and outside touches do not close the dialog, so the OK button is the only way out.
    this.setCancelable(false);
    this.setContentView(new HintLayout(this.activity));
  }
  
  private void closeDialog()
  {
    this.cancel();
  }
  
  private class HintLayout extends RelativeLayout
  {
    public HintLayout(final MainActivity activity)
    {
      super(activity);
      
      this.setBackgroundColor(MainActivity.backgroundColor);
      
      int width = activity.getResources().getDisplayMetrics().widthPixels;
      
      String strTitle = activity.getResources().getString(R.string.dialog_hint_title);
      
      float fontSize = activity.fitTextSize(strTitle, TabPager.titleTextSize, width * 0.62f);
      float captionSize = fontSize * 0.9f;
      // For example, a 36 px title font gives captionHeight = 72 px. That value is reused for the
      // title row, the square checkbox, the label row and the OK button.
      int captionHeight = (int)(fontSize * 2);
      
      TextView txtTitle = new TextView(activity);
      txtTitle.setId(1);
      txtTitle.setTextColor(MainActivity.highlightColor);
      txtTitle.setTypeface(FontWeight.LIGHT.getTypeface(activity));
      txtTitle.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
      txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
      txtTitle.setText(strTitle);
      
      LayoutParams lpTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, captionHeight);
      lpTitle.setMargins(0, 0, 0, 0);
      lpTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      this.addView(txtTitle, lpTitle);
      
      TextView txtCaption = new TextView(activity);
      txtCaption.setId(3);
      txtCaption.setTextColor(MainActivity.translucentWhite);
      txtCaption.setTypeface(FontWeight.LIGHT.getTypeface(activity));
      txtCaption.setGravity(Gravity.LEFT);
      txtCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, captionSize);
      txtCaption.setText(R.string.dialog_hint_message);
      
      LayoutParams lpCaption = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      lpCaption.addRule(RelativeLayout.BELOW, txtTitle.getId());
      // Only half a margin sits below the message, which keeps the don't-show row close to the
      // text it belongs to.
      lpCaption.setMargins(TabPager.sideMargin, TabPager.sideMargin, TabPager.sideMargin, TabPager.sideMargin/2);
      addView(txtCaption, lpCaption);
      
      // The checkbox and its label share one panel, so a single click listener on the panel
      // responds to taps on either of them.
      RelativeLayout disablePanel = new RelativeLayout(activity);
      disablePanel.setId(4);
      
      LayoutParams lpDisablePanel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      lpDisablePanel.addRule(RelativeLayout.BELOW, txtCaption.getId());
      lpDisablePanel.setMargins(TabPager.sideMargin/2, 0, 0, TabPager.sideMargin);
      this.addView(disablePanel, lpDisablePanel);

      final ImageView checkBox = new ImageView(activity);
      checkBox.setId(10);
      checkBox.setScaleType(ScaleType.FIT_XY);
      // The image starts in the off state because dontShowAgain starts false.
      checkBox.setImageResource(R.mipmap.cb_disabled);
      
      LayoutParams lpCheckBox = new RelativeLayout.LayoutParams(captionHeight, captionHeight);
      lpCheckBox.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      disablePanel.addView(checkBox, lpCheckBox);
      
      TextView lblDisable = new TextView(activity);
      lblDisable.setId(11);
      lblDisable.setTextColor(MainActivity.translucentWhite);
      lblDisable.setTypeface(FontWeight.LIGHT.getTypeface(activity));
      lblDisable.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
      lblDisable.setTextSize(TypedValue.COMPLEX_UNIT_PX, captionSize * 0.9f);
      lblDisable.setText(R.string.dialg_hint_dontshow);
      
      LayoutParams lpDisableCaption = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, captionHeight);
      // The RIGHT_OF rule resolves against the checkbox's id inside disablePanel, not inside the
      // outer layout.
      lpDisableCaption.addRule(RelativeLayout.RIGHT_OF, checkBox.getId());
      disablePanel.addView(lblDisable, lpDisableCaption);
      
      OnClickListener clickListener = new OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // The flag is toggled before it is used. The first tap sets dontShowAgain to true and
          // writes false, and a second tap writes true back.
          dontShowAgain = !dontShowAgain;
          
          // What gets stored is the opposite of the box's state: a ticked box saves false.
          boolean isHintShown = !dontShowAgain;
          
          if (HintDialog.this.isTestHint)
          {
            AppPrefs.setTestHintShown(activity, isHintShown);
          }
          else
          {
            AppPrefs.setWorkoutHintShown(activity, isHintShown);
          }
          
          // Swapping the image after the write keeps the picture in step with the flag, so each
          // tap shows the new state.
          checkBox.setImageResource(dontShowAgain ? R.mipmap.cb_enabled : R.mipmap.cb_disabled);
        }
      };
      
      disablePanel.setOnClickListener(clickListener);

      LinearLayout pnlButtons = new LinearLayout(activity);
      pnlButtons.setId(5);
      pnlButtons.setOrientation(LinearLayout.HORIZONTAL);
      
      LayoutParams lpButtons = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      // The button row is placed under the don't-show panel, which sits under the message, so the
      // parts stack top to bottom.
      lpButtons.addRule(RelativeLayout.BELOW, disablePanel.getId());
      lpButtons.bottomMargin = TabPager.sideMargin/2;
      addView(pnlButtons, lpButtons);      
      
      Button btnOk = new Button(activity);
      btnOk.setId(6);
      btnOk.setBackgroundColor(MainActivity.backgroundColor);
      btnOk.setTextColor(MainActivity.translucentWhite);
      btnOk.setTypeface(FontWeight.LIGHT.getTypeface(activity));
      btnOk.setText(R.string.btn_ok);
      btnOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, captionSize);
      btnOk.setHeight(captionHeight);
      btnOk.setOnClickListener(new View.OnClickListener() 
      {
        @Override
        public void onClick(View view) 
        {
          HintDialog.this.closeDialog();
        }
      });
      
      // With a single button at MATCH_PARENT width, the OK button fills the whole row.
      LinearLayout.LayoutParams lpBtnOk = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, captionHeight);
      pnlButtons.addView(btnOk, lpBtnOk);
    }
    
  }

}
