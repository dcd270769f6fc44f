/*
 * Builds the data tab: a title over three equal, centered buttons stacked as import, export and
 * clear. Import and export go straight to ProfileSync with the activity, while clear first opens a
 * confirmation dialog through ClearDataClickListener. All three buttons share one text size,
 * computed once from the longest of their labels so the buttons look alike.
 */
package com.belritor.jump.ui.workout;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.backup.ProfileSync;
import com.belritor.jump.R;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.font.FontWeight;

public class ClearDataTab extends RelativeLayout {
    public ClearDataTab(final MainActivity activity) {
        super(activity);
        this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.setBackgroundColor(Color.TRANSPARENT);

        // The title box is 2.3 times the title text size tall; with 40 px text it is 92 px, and
        // the bottom gravity seats the text on its lower edge.
        int titleTextHeight = (int)(TabPager.titleTextSize * 2.3);
        TextView tabTitle = new TextView(activity);
        // Child ids matter here only for the BELOW rules, so each view's id is set before a later
        // sibling reads it.
        tabTitle.setId(1);
        tabTitle.setTextColor(MainActivity.highlightColor);
        tabTitle.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        tabTitle.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabPager.titleTextSize);
        tabTitle.setText(R.string.tab_cleardata_title);
        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, titleTextHeight);
        titleParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(tabTitle, titleParam);

        // Each button gets half the screen width, for example 540 px on a 1080 px wide screen.
        int buttonWidth = (int)(0.5 * activity.getResources().getDisplayMetrics().widthPixels);
        String clearText = activity.getString(R.string.tab_cleardata_button_clear);
        String importText = activity.getString(R.string.tab_cleardata_button_import);
        String exportText = activity.getString(R.string.tab_cleardata_button_export);

        String buttonLongText;
        // Keeps the label with the most characters; on a tie the later one compared wins, which
        // only matters for sizing.
        buttonLongText = (clearText.length() > importText.length()) ? clearText : importText;
        buttonLongText = (buttonLongText.length() > exportText.length()) ? buttonLongText : exportText;

        // The upper-cased label and 80% of the button width go to fitTextSize, starting from the
        // label text size; with 540 px buttons the text is fitted to 432 px, and the result is
        // used for all three buttons.
        float buttonTextSize = activity.fitTextSize(buttonLongText.toUpperCase(), TabPager.labelTextSize, buttonWidth * 0.8f);


        // import button
        Button importButton = new Button(activity);
        importButton.setId(5);
        importButton.setPadding(0, 0, 0, 0);
        importButton.setTextColor(MainActivity.translucentWhite);
        importButton.setBackgroundResource(R.drawable.buttonbg);
        importButton.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        importButton.setGravity(Gravity.CENTER);
        importButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        importButton.setText(R.string.tab_cleardata_button_import);
        importButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileSync.startImport(activity);
            }
        });

        RelativeLayout.LayoutParams importParam = new RelativeLayout.LayoutParams(buttonWidth, LayoutParams.WRAP_CONTENT);
        importParam.addRule(RelativeLayout.BELOW, tabTitle.getId());
        importParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // A double margin under the title sets the button group apart from it; the gaps between
        // buttons are a single side margin.
        importParam.topMargin = TabPager.sideMargin * 2;
        addView(importButton, importParam);


        // export button
        Button exportButton = new Button(activity);
        exportButton.setId(4);
        exportButton.setPadding(0, 0, 0, 0);
        exportButton.setTextColor(MainActivity.translucentWhite);
        exportButton.setBackgroundResource(R.drawable.buttonbg);
        exportButton.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        exportButton.setGravity(Gravity.CENTER);
        // Replaces the zero padding set above, so the export button alone has inner padding: a
        // side margin left and right and half of one top and bottom.
        exportButton.setPadding(TabPager.sideMargin, TabPager.sideMargin / 2, TabPager.sideMargin, TabPager.sideMargin / 2);
        exportButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        exportButton.setText(R.string.tab_cleardata_button_export);
        exportButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileSync.exportProfiles(activity);
            }
        });

        RelativeLayout.LayoutParams exportParam = new RelativeLayout.LayoutParams(buttonWidth, LayoutParams.WRAP_CONTENT);
        // Import, export and clear are created in this order because each one's BELOW rule takes
        // the id of the button before it.
        exportParam.addRule(RelativeLayout.BELOW, importButton.getId());
        exportParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        exportParam.topMargin = TabPager.sideMargin;
        addView(exportButton, exportParam);


        // clear button
        Button clearButton = new Button(activity);
        clearButton.setId(3);
        clearButton.setPadding(0, 0, 0, 0);
        clearButton.setTextColor(MainActivity.translucentWhite);
        clearButton.setBackgroundResource(R.drawable.buttonbg);
        clearButton.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        clearButton.setGravity(Gravity.CENTER);
        clearButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        clearButton.setText(R.string.tab_cleardata_button_clear);

        RelativeLayout.LayoutParams clearParam = new RelativeLayout.LayoutParams(buttonWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        clearParam.addRule(RelativeLayout.BELOW, exportButton.getId());
        clearParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        clearParam.topMargin = TabPager.sideMargin;
        addView(clearButton, clearParam);

        // button listener

        clearButton.setOnClickListener(new ClearDataClickListener(this, activity));
    }
}
