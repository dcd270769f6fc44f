package com.belritor.jump.ui.workout;

import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritor.jump.R;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.font.FontWeight;

/**
 * Congratulations screen: a title, then a trophy, then a message, stacked top to bottom.
 */
public class CongratsView extends RelativeLayout {
    public CongratsView(MainActivity activity, int size) {
        super(activity);

        int titleTextHeight = (int)(TabPager.titleTextSize * 2.3);
        // Trophy measurements are fractions of size. With size 1000 the trophy is 400 px with 100
        // px above and 70 px below.
        int trophyTopMargin = (int)(size * 0.1);
        int trophyBottomMargin = (int)(size * 0.07);
        int trophySize = (int)(size * 0.4);
        TextView title = new TextView(activity);
        title.setId(1);
        title.setTextColor(MainActivity.highlightColor);
        title.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        title.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabPager.titleTextSize);
        title.setText(R.string.dialog_congrats_title);
        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, titleTextHeight);
        titleParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(title, titleParam);

        ImageView trophyButton = new ImageView(activity);
        trophyButton.setId(2);
        trophyButton.setAlpha(0.7f);
        trophyButton.setImageResource(R.mipmap.trophy);
        // FIT_XY stretches the image into the square trophySize box, so the aspect ratio is only
        // kept if the image itself is square.
        trophyButton.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout.LayoutParams trophyParam = new RelativeLayout.LayoutParams(trophySize, trophySize);
        trophyParam.addRule(RelativeLayout.BELOW, title.getId());
        trophyParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        trophyParam.setMargins(0, trophyTopMargin, 0, trophyBottomMargin);
        addView(trophyButton, trophyParam);

        // message text
        TextView progressText = new TextView(activity);
        progressText.setId(3);
        progressText.setTextColor(MainActivity.translucentWhite);
        progressText.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        progressText.setGravity(Gravity.CENTER);
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabPager.labelTextSize);
        progressText.setText(R.string.dialog_congrats_message);
        RelativeLayout.LayoutParams progressParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The message is anchored BELOW the trophy, so it follows the trophy's bottom margin.
        progressParam.addRule(RelativeLayout.BELOW, trophyButton.getId());
        progressParam.setMargins(TabPager.sideMargin, TabPager.sideMargin, TabPager.sideMargin, TabPager.sideMargin);
        addView(progressText, progressParam);

    }
}
