/*
 * Builds the more-apps tab: a highlighted title at the top and the app list below it, inset by
 * side margins with half a margin above.
 */
package com.belritor.jump.ui.workout;

import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritor.jump.R;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.font.FontWeight;

public class MoreAppsTab extends RelativeLayout {
    public MoreAppsTab(MainActivity activity, int size) {
        super(activity);

        // The title box has the same height as on the other tabs, 2.3 times the title text size.
        int titleTextHeight = (int)(TabPager.titleTextSize * 2.3);

        // title
        TextView title = new TextView(activity);
        title.setId(1);
        title.setTextColor(MainActivity.highlightColor);
        title.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        title.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabPager.titleTextSize);
        title.setText(R.string.tab_moreapps_title);
        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, titleTextHeight);
        titleParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(title, titleParam);

        // moreapps list
        ListView moreAppsList = new MoreAppsList(activity);
        // Id 3 gives the list an id for RelativeLayout; only the title's id 1 is referenced by a
        // rule.
        moreAppsList.setId(3);

        // Full width minus side margins, with the height wrapping the list content.
        RelativeLayout.LayoutParams listParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        listParam.addRule(RelativeLayout.BELOW, title.getId());
        listParam.setMargins(TabPager.sideMargin, TabPager.sideMargin / 2, TabPager.sideMargin, TabPager.sideMargin);
        addView(moreAppsList, listParam);
    }
}
