/*
 * Shows a centered, untitled dialog with a congratulation title and a message below it. The
 * title's size comes from MainActivity.fitTextSize, with TabPager.titleTextSize as the start and
 * 62% of the screen width as the limit, and the message uses 90% of that size. Tapping the layout
 * or pressing back cancels the dialog. Its cancel listener then opens a LevelChangeDialog with a
 * change of 1, so the level-up notice always follows this one.
 */
package com.belritor.jump.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritor.jump.R;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.font.FontWeight;
import com.belritor.jump.ui.workout.TabPager;

public class CongratsDialog extends Dialog
{
  private MainActivity activity;
  
  public CongratsDialog(MainActivity activity)
  {
    super(activity);
    
    this.activity = activity;
    
    // requestFeature has to come before setContentView, because Android rejects window features
    // once content has been added.
    this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    this.getWindow().getAttributes().gravity = Gravity.CENTER;
    // Being cancelable lets the back key reach the cancel listener below, just as a tap on the
    // layout does.
    this.setCancelable(true);
    this.setContentView(new CongratsLayout(this.activity));
    
    this.setOnCancelListener(new OnCancelListener() 
      {
        @Override
        public void onCancel(DialogInterface dialog)
        {
          // A change of 1 is positive, so LevelChangeDialog picks the level-up title and message
          // and adds its share panel.
          new LevelChangeDialog(CongratsDialog.this.activity, 1).show();
        }
      }
    );
  }

  private class CongratsLayout extends RelativeLayout
  {
    public CongratsLayout(MainActivity context)
    {
      super(context);

      this.setBackgroundColor(MainActivity.backgroundColor);
      
      int width  = context.getResources().getDisplayMetrics().widthPixels;
      int height = context.getResources().getDisplayMetrics().heightPixels;
  
      String strTitle = context.getResources().getString(R.string.dialog_congrats_title);

      // As an example, a 1080 px wide screen gives a width limit of 1080 × 0.62 = 669.6 px for the
      // title.
      float fontSize = context.fitTextSize(strTitle, TabPager.titleTextSize, width * 0.62f);
      float captionSize = fontSize * 0.9f;
      
      TextView txtTitle = new TextView(context);
      txtTitle.setId(1);
      txtTitle.setTextColor(MainActivity.highlightColor);
      txtTitle.setTypeface(FontWeight.LIGHT.getTypeface(context));
      txtTitle.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
      txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
      txtTitle.setText(strTitle);
      
      // The title row is twice the font size, for example 80 px for a 40 px font. BOTTOM gravity
      // places the text at the lower edge of that row.
      LayoutParams lpTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(fontSize * 2));
      lpTitle.setMargins(0, 0, 0, 0);
      lpTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      this.addView(txtTitle, lpTitle);

      TextView lblInputCaption = new TextView(context);
      lblInputCaption.setId(3);
      lblInputCaption.setTextColor(MainActivity.translucentWhite);
      lblInputCaption.setTypeface(FontWeight.LIGHT.getTypeface(context));
      lblInputCaption.setGravity(Gravity.LEFT);
      lblInputCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, captionSize);
      lblInputCaption.setText(R.string.dialog_congrats_message);
      
      LayoutParams lpInputCaption = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      // The BELOW rule finds the title through the id set on it above, so both ids must stay
      // distinct within this layout.
      lpInputCaption.addRule(RelativeLayout.BELOW, txtTitle.getId());
      lpInputCaption.setMargins(TabPager.sideMargin, TabPager.sideMargin, TabPager.sideMargin, TabPager.sideMargin);
      this.addView(lblInputCaption, lpInputCaption);

      this.setOnClickListener(new View.OnClickListener() 
      {
        @Override
        public void onClick(View v)
        {
          // cancel() is used rather than dismiss() because only cancel() runs the OnCancelListener
          // that opens the level dialog.
          cancel();
        }
      });
    }
  }

}
