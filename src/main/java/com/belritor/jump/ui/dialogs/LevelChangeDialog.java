/*
 * Shows a level-change notice whose texts are chosen by the sign of change. It reads the current
 * profile's level number from AppPrefs, maps it through Level.fromNumber, and adds a "level N -
 * title" line to the message. A negative change also appends a hint. A positive change appends the
 * stored score and adds a share panel that sends plain text through a chooser. A change of 0 gets
 * the level-down title and message but neither the hint nor the panel. Any way of closing the
 * dialog offers the rate prompt when PrefsHelper.isRated is false.
 */
package com.belritor.jump.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.billing.PrefsHelper;
import app.levels.Level;
import app.profile.Profile;
import app.profile.ProfileStore;

import com.belritor.jump.R;
import com.belritor.jump.application.AppInit;
import com.belritor.jump.application.AppPrefs;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.font.FontWeight;
import com.belritor.jump.ui.workout.TabPager;

public class LevelChangeDialog extends Dialog
{
  private MainActivity activity;
  
  public LevelChangeDialog(MainActivity activity, int change)
  {
    super(activity);

    this.activity = activity;

    this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    this.getWindow().getAttributes().gravity = Gravity.CENTER;
    
    this.setCancelable(true);
    this.setContentView(new LevelChangeLayout(this.activity, change));
    // The dismiss listener runs for tap-cancel, back and plain dismiss alike, because
    // Dialog.cancel also dismisses.
    this.setOnDismissListener(new DialogInterface.OnDismissListener() 
    {
      @Override
      public void onDismiss(DialogInterface dialog)
      {
        // AppInit.maybeShowRate is only called while PrefsHelper.isRated reports false for this
        // activity.
        if (!PrefsHelper.isRated(LevelChangeDialog.this.activity)) 
        {
          AppInit.maybeShowRate(LevelChangeDialog.this.activity);
        }
      }
    });
  }
  
  private class LevelChangeLayout extends RelativeLayout
  {
    public LevelChangeLayout(final MainActivity activity, int change)
    {
      super(activity);

      this.setBackgroundColor(MainActivity.backgroundColor);
      
      int width  = activity.getResources().getDisplayMetrics().widthPixels;
  
      // Only a change above 0 selects the level-up title, so both 0 and negative values select the
      // level-down title.
      String strTitle = activity.getResources().getString(change > 0 ? R.string.dialog_levelup_title: R.string.dialog_leveldown_title);

      float fontSize = activity.fitTextSize(strTitle, TabPager.titleTextSize, width * 0.62f);
      float captionSize = fontSize * 0.9f;
      
      TextView txtTitle = new TextView(activity);
      txtTitle.setId(1);
      txtTitle.setTextColor(MainActivity.highlightColor);
      txtTitle.setTypeface(FontWeight.LIGHT.getTypeface(activity));
      txtTitle.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
      txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
      txtTitle.setText(strTitle);
      
      LayoutParams lpTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(fontSize * 2));
      lpTitle.setMargins(0, 0, 0, 0);
      lpTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      this.addView(txtTitle, lpTitle);
      
      TextView txtMessage = new TextView(activity);
      txtMessage.setId(3);
      txtMessage.setTextColor(MainActivity.translucentWhite);
      txtMessage.setTypeface(FontWeight.LIGHT.getTypeface(activity));
      txtMessage.setGravity(Gravity.LEFT);
      txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, captionSize);
    
      Profile profile = ProfileStore.getCurrent();
      
      // The level is stored per profile and looked up by the current profile's id.
      int levelNumber = AppPrefs.getLevel(activity, profile.getProfileId());
      Level level = Level.fromNumber(levelNumber);
      
      // The message is built up as a string and set on the view only at the end of this
      // constructor, because the level-up branch below still appends the score line.
      String message = activity.getString(change > 0 ? R.string.dialog_levelup_message1 : R.string.dialog_leveldown_message) + 
        "\n\n" +
        activity.getString(R.string.lbl_level) + " " + levelNumber + " - " + activity.getString(level.getTitleRes());
       
      if (change < 0) 
      {
        message += "\n\n" + activity.getString(R.string.dialog_leveldown_hint);
      }
      
      LayoutParams lpMessage = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      lpMessage.addRule(RelativeLayout.BELOW, txtTitle.getId());
      lpMessage.setMargins(TabPager.sideMargin, TabPager.sideMargin, TabPager.sideMargin, TabPager.sideMargin);
      // The message view is added now so the share panel can be placed BELOW it; its text is
      // filled in later.
      this.addView(txtMessage, lpMessage);
      
      if (change > 0)
      {
        // The score is read once, when the dialog is built, and kept final so the share click
        // listener can use it.
        final String scoreString = String.valueOf(AppPrefs.getScore(activity, profile.getProfileId()));
        
        message += "\n\n" + activity.getString(R.string.dialog_levelup_message2) + ": " + scoreString;
        
        String strShare = activity.getString(R.string.dialog_levelup_share_button);
        // The button height is the title size truncated to whole pixels; for example, 40.7 gives
        // 40. The share icon is a square of that side.
        int buttonHeight = (int) fontSize;
        // The share text size is fitted twice. The first pass starts from the button height within
        // 45% of the screen width, and the second pass starts from that result within 40%. On a
        // 1080 px screen the limits are 486 px and 432 px.
        float buttonSize = activity.fitTextSize(strShare, buttonHeight, width * 0.45f);
        
        RelativeLayout pnlShare = new RelativeLayout(activity);
        pnlShare.setBackgroundResource(R.drawable.btnshare);
        pnlShare.setId(4);
        
        ImageView imgShare = new ImageView(activity);
        imgShare.setId(5);
        imgShare.setScaleType(ScaleType.FIT_XY);
        imgShare.setImageResource(R.mipmap.btnshare2);
        
        // The icon is vertically centered at the panel's left edge, inset by a third of the side
        // margin.
        RelativeLayout.LayoutParams lpShareImage = new RelativeLayout.LayoutParams(buttonHeight, buttonHeight);
        lpShareImage.addRule(RelativeLayout.CENTER_VERTICAL);
        lpShareImage.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lpShareImage.leftMargin = TabPager.sideMargin / 3;
        pnlShare.addView(imgShare, lpShareImage);
        
        TextView txtShare = new TextView(activity);
        txtShare.setId(6);
        
        float shareSize = activity.fitTextSize(strShare, buttonSize, width * 0.4f);
        
        txtShare.setTextSize(TypedValue.COMPLEX_UNIT_PX, shareSize);
        txtShare.setTextColor(Color.WHITE);
        txtShare.setTypeface(FontWeight.BOLD.getTypeface(activity));
        txtShare.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        txtShare.setText(R.string.dialog_levelup_share_button);
        
        LayoutParams lpTxtShare = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpTxtShare.addRule(RelativeLayout.RIGHT_OF, imgShare.getId());
        lpTxtShare.setMargins(TabPager.sideMargin/2, TabPager.sideMargin/3, TabPager.sideMargin, TabPager.sideMargin/3);
        pnlShare.addView(txtShare, lpTxtShare);
        
        OnClickListener clickListener = new OnClickListener()
        {
          @Override
          public void onClick(View v) 
          {
            String shareMessage = activity.getString(R.string.dialog_levelup_share_text);
            // Every "%%" in the share template is replaced by the score, so a score of 120 puts
            // "120" in its place.
            shareMessage = shareMessage.replace("%%", scoreString);
            shareMessage = shareMessage + " \"" + activity.getString(R.string.app_name) + "\""; 
            // The store link is built from this app's package name, so it points to whichever
            // package is running.
            shareMessage += "\n" + "https://play.google.com/store/apps/details?id=" + activity.getPackageName(); 

            String shareLink = activity.getResources().getString(R.string.app_header_sharelink);
            
            Intent intentLink = new Intent(Intent.ACTION_SEND);
            intentLink.setType("text/plain");
            intentLink.putExtra(Intent.EXTRA_TEXT, shareMessage);
            // A chooser lets the user pick the app that receives the ACTION_SEND text; shareLink
            // is used as the chooser's title.
            activity.startActivity(Intent.createChooser(intentLink, shareLink));
          }
        };
        
        pnlShare.setOnClickListener(clickListener);
        
        LayoutParams lpShare = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpShare.addRule(RelativeLayout.BELOW, txtMessage.getId());
        // The share panel is centered under the message and only wraps its own content.
        lpShare.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpShare.setMargins(TabPager.sideMargin, 0, TabPager.sideMargin, TabPager.sideMargin);
        this.addView(pnlShare, lpShare);
      }
      
      // The text is set here, after all appends, so the score line is included on level up.
      txtMessage.setText(message);

      this.setOnClickListener(new View.OnClickListener() 
      {
        @Override
        public void onClick(View v)
        {
          // Cancelling also dismisses, so the rate check above runs after a tap as well.
          cancel();
        }
      });
    }
  }

}
