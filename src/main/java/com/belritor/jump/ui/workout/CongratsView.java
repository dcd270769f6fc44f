/*
 * Builds a congratulation panel: a highlighted title, a half-transparent trophy image below it and
 * a centered message below the trophy. Everything below the title scales from the size passed in,
 * while text sizes and side margins come from TabPager.
 */
package com.belritor.jump.ui.workout;

import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritor.jump.R;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.font.FontWeight;

public class CongratsView extends RelativeLayout {
    public CongratsView(MainActivity activity, int size) {
        super(activity);

        // With size 1000 this gives a 400 px square trophy, 100 px of space above it and 70 px
        // below; the title box is 2.3 title text sizes tall.
        int titleTextHeight = (int)(TabPager.titleTextSize * 2.3);
        int trophyTopMargin = (int)(size * 0.1);
        int trophyBottomMargin = (int)(size * 0.07);
        int trophySize = (int)(size * 0.4);
        TextView title = new TextView(activity);
        // Ids 1 to 3 serve only as anchors for the BELOW rules chaining title, trophy and message.
        title.setId(1);
        title.setTextColor(MainActivity.highlightColor);
        title.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        title.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabPager.titleTextSize);
        title.setText(R.string.dialog_congrats_title);
        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, titleTextHeight);
        titleParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(title, titleParam);

        ImageView trophyImage = new ImageView(activity);
        trophyImage.setId(2);
        trophyImage.setAlpha(0.7f);
        trophyImage.setImageResource(R.mipmap.trophy);
        // FIT_XY stretches the image to the square box, so an image that isn't square gets
        // distorted rather than letterboxed.
        trophyImage.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout.LayoutParams trophyParam = new RelativeLayout.LayoutParams(trophySize, trophySize);
        trophyParam.addRule(RelativeLayout.BELOW, title.getId());
        trophyParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        trophyParam.setMargins(0, trophyTopMargin, 0, trophyBottomMargin);
        addView(trophyImage, trophyParam);

        // message text
        TextView messageText = new TextView(activity);
        messageText.setId(3);
        messageText.setTextColor(MainActivity.translucentWhite);
        messageText.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        messageText.setGravity(Gravity.CENTER);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabPager.labelTextSize);
        messageText.setText(R.string.dialog_congrats_message);
        RelativeLayout.LayoutParams messageParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        messageParam.addRule(RelativeLayout.BELOW, trophyImage.getId());
        // The message spans the full width minus a side margin on each side, and its gravity
        // centers each wrapped line.
        messageParam.setMargins(TabPager.sideMargin, TabPager.sideMargin, TabPager.sideMargin, TabPager.sideMargin);
        addView(messageText, messageParam);

    }
}
