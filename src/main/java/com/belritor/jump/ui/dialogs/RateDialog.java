/*
 * Builds and shows an AlertDialog with a title, a banner image and three buttons. Back cannot
 * close it, and every button dismisses it and then finishes the calling activity. The positive
 * button records the app as rated and opens its store listing, trying the market: scheme first and
 * the web page second. The negative button records the app as rated without opening anything. The
 * neutral button only closes and leaves the rated preference unchanged.
 */
package com.belritor.jump.ui.dialogs;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.belritor.jump.R;
import com.belritor.jump.application.AppPrefs;
import com.belritor.jump.ui.MainActivity;

public class RateDialog
{
  public static void showRateDialog(final MainActivity activity)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(activity.getResources().getString(R.string.dialog_rate_title));
    
    RelativeLayout layout = new RelativeLayout(activity);
    layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

    // The banner is 80% of the screen width and 0.375 of that tall. A 1080 px screen gives 864 ×
    // 324 px.
    int size = (int)(activity.getResources().getDisplayMetrics().widthPixels * 0.8);
    RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(size, (int)(size * 0.375));
    iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    
    ImageView imageRate = new ImageView(activity);
    imageRate.setBackgroundResource(R.mipmap.dlg_rate);
    imageRate.setScaleType(ScaleType.FIT_XY);
    layout.addView(imageRate, iconParams);
    
    builder.setView(layout);
    
    builder.setPositiveButton(activity.getResources().getString(R.string.dialog_rate_btn1), 
                              new DialogInterface.OnClickListener() 
                              { 
                                @Override
                                public void onClick(DialogInterface dialog, int which) 
                                { 
                                  try
                                  {
                                    // The rated flag is set before any launch is tried, so it
                                    // stays set even if neither store intent starts.
                                    AppPrefs.setRated(activity,true);
                                    
                                    String packageName = activity.getPackageName();
                                    
                                    try
                                    {
                                      // If no app handles the market: link, startActivity throws
                                      // ActivityNotFoundException and the store's web page is
                                      // opened instead.
                                      Intent gInt = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                                      activity.startActivity(gInt);
                                    }
                                    catch (ActivityNotFoundException anfe) 
                                    {
                                      Intent bInt = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                                      activity.startActivity(bInt);
                                    } 
                                  }
                                  catch (Exception x)
                                  {
                                    
                                  }
                                  
                                  // This line runs whether or not the store opened, because the
                                  // outer catch absorbs any failure, including one from the web
                                  // fallback.
                                  dialog.dismiss();
                                  activity.finish();
                                }
                              });
    builder.setNeutralButton(activity.getResources().getString(R.string.dialog_rate_btn2), 
                             new DialogInterface.OnClickListener() 
                             { 
                               @Override
                               public void onClick(DialogInterface dialog, int which) 
                               { 
                                 // The neutral choice records nothing, so the rated preference
                                 // stays as it was.
                                 dialog.dismiss();
                                 activity.finish();
                               }
                             });
    builder.setNegativeButton(activity.getResources().getString(R.string.dialog_rate_btn3), 
                              new DialogInterface.OnClickListener() 
                              { 
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                { 
                                  // The negative choice marks the app as rated in the same way as
                                  // the positive one, but no store page is opened.
                                  AppPrefs.setRated(activity,true);
                                  dialog.dismiss();
                                  activity.finish();
                                }
                              });

    // The dialog is not cancelable, so only one of the three buttons can close it, and each one
    // also finishes the activity.
    builder.setCancelable(false);
    
    AlertDialog dialog = builder.create();
    dialog.show();
  }
  
}
