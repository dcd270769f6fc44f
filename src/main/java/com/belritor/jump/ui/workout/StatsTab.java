/*
 * Shows the statistics tab: a title at the top, a legend of two colour swatches with labels at the
 * bottom, and a line chart drawn by an inner view between them. The chart draws its axes and a 4
 * by 4 grid, then reads two integer lists for the current profile from AppPrefs on every draw. It
 * picks axis steps that fit the largest value and the number of entries, and plots both lists as
 * polylines. Because the data is read in onDraw, refresh() only has to invalidate the chart. All
 * sizes come from the height passed in and the static sizes in TabPager, which have to be set
 * before construction.
 */
package com.belritor.jump.ui.workout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.profile.Profile;
import app.profile.ProfileStore;
import com.belritor.jump.R;
import com.belritor.jump.application.AppPrefs;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.font.FontWeight;

import java.util.ArrayList;
import java.util.Collections;

public class StatsTab extends RelativeLayout {

    private ChartView chart;

    /**
     * size is the pixel height available to the tab, the same value TabPager receives.
     */
    public StatsTab(MainActivity activity, int size) {

        super(activity);

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.TRANSPARENT);

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // The header takes 2.3 title sizes, the legend 10% of size, and one side margin sits under
        // the legend; with size 1000, title size 52 and side margin 54 the chart gets 1000 - 119 -
        // 100 - 54 = 727 px.
        int headerSize = (int)(TabPager.titleTextSize*2.3);
        int legendSwatchWidth = (int)(metrics.widthPixels*0.08);
        // Swatches are thin bars 2 dp tall and 8% of the screen width long.
        int legendSwatchHeight = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,2, getResources().getDisplayMetrics()));
        int legendSize = (int)(size*0.1);
        int chartHeight = size - headerSize - legendSize - TabPager.sideMargin;

        TextView titleText = new TextView(activity);
        titleText.setId(1);
        titleText.setTextColor(MainActivity.highlightColor);
        titleText.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        titleText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabPager.titleTextSize);
        titleText.setText(R.string.tab_stats_title);

        LayoutParams titleLayout = new LayoutParams(LayoutParams.MATCH_PARENT, headerSize);
        titleLayout.addRule(ALIGN_PARENT_TOP);

        addView(titleText, titleLayout);

        RelativeLayout legend = new RelativeLayout(activity);
        legend.setId(2);

        // The legend's children are chained left to right with RIGHT_OF rules, and the legend as a
        // whole is centred horizontally at the bottom.
        LayoutParams legendLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, legendSize);
        legendLayout.addRule(ALIGN_PARENT_BOTTOM);
        legendLayout.addRule(CENTER_HORIZONTAL);
        legendLayout.setMargins(0, 0, 0, TabPager.sideMargin);

        addView(legend, legendLayout);

        ImageView totalSwatch = new ImageView(activity);
        totalSwatch.setId(3);
        totalSwatch.setBackgroundColor(MainActivity.translucentWhite);

        LayoutParams swatchLayout = new LayoutParams(legendSwatchWidth, legendSwatchHeight);
        swatchLayout.addRule(CENTER_VERTICAL);
        swatchLayout.setMargins(TabPager.sideMargin, 0, TabPager.sideMargin, 0);

        legend.addView(totalSwatch, swatchLayout);

        TextView totalLabel = new TextView(activity);
        totalLabel.setId(4);
        totalLabel.setTextColor(MainActivity.translucentWhite);
        totalLabel.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        totalLabel.setGravity(Gravity.CENTER_VERTICAL);
        totalLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabPager.labelTextSize);
        totalLabel.setText(R.string.tab_stats_total);

        LayoutParams totalLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, legendSize);
        totalLayout.addRule(RIGHT_OF, totalSwatch.getId());
        totalLayout.setMargins(0, 0, TabPager.sideMargin*2, 0);

        legend.addView(totalLabel, totalLayout);

        ImageView maxSwatch = new ImageView(activity);
        maxSwatch.setId(5);
        maxSwatch.setBackgroundColor(MainActivity.highlightColor);

        LayoutParams maxSwatchLayout = new LayoutParams(legendSwatchWidth, legendSwatchHeight);
        maxSwatchLayout.addRule(CENTER_VERTICAL);
        maxSwatchLayout.addRule(RIGHT_OF, totalLabel.getId());
        maxSwatchLayout.setMargins(0, 0, TabPager.sideMargin, 0);

        legend.addView(maxSwatch, maxSwatchLayout);

        TextView maxLabel = new TextView(activity);
        maxLabel.setId(6);
        maxLabel.setTextColor(MainActivity.translucentWhite);
        maxLabel.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        maxLabel.setGravity(Gravity.CENTER_VERTICAL);
        maxLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabPager.labelTextSize);
        maxLabel.setText(R.string.tab_stats_max);

        LayoutParams maxLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, legendSize);
        maxLayout.addRule(RIGHT_OF, maxSwatch.getId());
        maxLayout.setMargins(0,0,TabPager.sideMargin,0);

        legend.addView(maxLabel, maxLayout);

        chart = new ChartView(activity, chartHeight);
        chart.setId(10);

        // The chart is as wide as the screen; onDraw derives its geometry from the same screen
        // width and the stored height, not from the measured view size.
        LayoutParams chartLayout = new LayoutParams(metrics.widthPixels, chartHeight);
        chartLayout.addRule(BELOW, titleText.getId());

        addView(chart, chartLayout);
    }

    /**
     * A redraw is enough to show new data, since onDraw reloads the lists each time.
     */
    public void refresh() {

        chart.invalidate();
    }

    private class ChartView extends View {

        private Paint gridPaint;
        private Paint axisPaint;
        private Paint labelPaint;
        private Paint totalPaint;
        private Paint maxPaint;
        private Context context;
        /**
         * Chart height in pixels as passed in; onDraw uses it in place of the measured height.
         */
        private int height;

        public ChartView(MainActivity act, int size) {

            super(act);

            context = act;

            setWillNotDraw(false);

            height = size;

            DisplayMetrics metrics = act.getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;

            gridPaint = new Paint();
            gridPaint.setColor(Color.rgb(80, 80, 80));
            gridPaint.setAntiAlias(true);
            gridPaint.setStyle(Paint.Style.STROKE);
            gridPaint.setStrokeWidth(Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,1, getResources().getDisplayMetrics())));

            axisPaint = new Paint();
            axisPaint.setColor(Color.rgb(125, 125, 125));
            axisPaint.setAntiAlias(true);
            axisPaint.setStyle(Paint.Style.STROKE);
            axisPaint.setStrokeWidth(Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,1, getResources().getDisplayMetrics())));

            labelPaint = new Paint();
            labelPaint.setColor(MainActivity.translucentWhite);
            labelPaint.setAntiAlias(true);
            labelPaint.setStyle(Paint.Style.STROKE);
            // Passes the sample "2500" and bounds of 6% of chart height and 6% of screen width to
            // the activity's fitTextSize, and uses the result as the axis label size.
            labelPaint.setTextSize(act.fitTextSize("2500", height * 0.06f, screenWidth * 0.06f));
            labelPaint.setTypeface(FontWeight.LIGHT.getTypeface(act));

            totalPaint = new Paint();
            totalPaint.setColor(MainActivity.highlightColor);
            totalPaint.setAntiAlias(true);
            totalPaint.setStyle(Paint.Style.STROKE);
            totalPaint.setStrokeWidth(Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,2, getResources().getDisplayMetrics())));

            maxPaint = new Paint();
            maxPaint.setColor(MainActivity.translucentWhite);
            maxPaint.setAntiAlias(true);
            maxPaint.setStyle(Paint.Style.STROKE);
            // Bevel joins cut off sharp corners of the max polyline instead of extending them past
            // the points.
            maxPaint.setStrokeJoin(Paint.Join.BEVEL);
            maxPaint.setStrokeWidth(Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,2, getResources().getDisplayMetrics())));

        }

        protected void onDraw(Canvas canvas) {

            super.onDraw(canvas);

            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();

            float height = this.height;
            float width = metrics.widthPixels;

            // The plot area spans 8% to 92% of width and height, and the axes run along its left
            // and bottom edges.
            float leftMargin = width * 0.08f;
            float rightMargin = width * 0.92f;
            float topMargin = height * 0.08f;
            float bottomMargin = height * 0.92f;

            canvas.drawLine(leftMargin, bottomMargin, rightMargin, bottomMargin, axisPaint);
            canvas.drawLine(leftMargin, topMargin, leftMargin, bottomMargin, axisPaint);

            float totalHeight = bottomMargin - topMargin;
            // 15% of each axis is held back as headroom, so the four grid steps cover 85% and the
            // last grid line sits below the top edge; for a 727 px chart that is plot height
            // 610.68, headroom 91.60 and step 129.77.
            float yMargin = totalHeight * 0.15f;
            int numIntervals = 4;
            float yGap = (totalHeight - yMargin) / numIntervals;

            float totalWidth = rightMargin - leftMargin;
            float xMargin = totalWidth * 0.15f;
            int numVIntervals = 4;
            float xGap = (totalWidth - xMargin) / numVIntervals;

            float marker = bottomMargin;

            // Grid lines step up from the bottom axis, four in all, the last one at topMargin +
            // yMargin.
            for (int ii = 0; ii < numIntervals; ii++) {

                marker -= yGap;

                canvas.drawLine(leftMargin, marker, rightMargin, marker, gridPaint);
            }

            marker = leftMargin;

            for (int ii = 0; ii < numVIntervals; ii++) {

                marker += xGap;

                canvas.drawLine(marker, topMargin, marker, bottomMargin, gridPaint);
            }

            try {

                Profile profile = ProfileStore.getCurrent();

                // The grid is drawn before this block, so if anything in it throws, the exception
                // is caught below and the chart keeps its grid plus whatever labels were drawn so
                // far.
                ArrayList<Integer> excerciseTotals = AppPrefs.getTotals(context, profile.getProfileId());
                ArrayList<Integer> maxes = AppPrefs.getMaxes(context, profile.getProfileId());

                int maxTotals = 0;
                int maxMaxes = 0;

                // The number of plotted entries comes from the max list.
                int numDays = maxes.size();

                // If either list is empty the peaks stay 0 and the vertical step stays at its
                // minimum of 5, giving labels 5, 10, 15, 20.
                if (!excerciseTotals.isEmpty() && !maxes.isEmpty()) {

                    maxTotals = Collections.max(excerciseTotals);
                    maxMaxes = Collections.max(maxes);
                }

                // vertical step: at least 5, grown until the axis holds the largest value
                int minRange = 5;

                // For a largest value of 23 the step becomes 6 (6 * 4 = 24 >= 23), giving labels
                // 6, 12, 18, 24 and a top of 24.
                while (minRange * numIntervals < Math.max(maxTotals, maxMaxes)) {

                    minRange++;
                }

                int maxRange = minRange * numIntervals;

                int hMinRange = 1;

                // Same rule for the horizontal axis starting from 1: 10 entries give a step of 3,
                // labels 3, 6, 9, 12 and a range of 12 slots.
                while (hMinRange * numVIntervals < numDays) {

                    hMinRange++;
                }

                int hMaxRange = hMinRange * numVIntervals;

                float labelPlacement = bottomMargin;

                int labelText = minRange;

                float labelGap = 0.01f * width;

                for (int ii = 0; ii < numIntervals; ii++) {

                    labelPlacement -= yGap;
                    float start = leftMargin - labelGap;
                    String text = String.valueOf(labelText);
                    start -= labelPaint.measureText(text);
                    // Labels are right-aligned a 1% gap left of the axis; subtracting half of
                    // ascent plus descent (ascent is negative) centres the digits vertically on
                    // their grid line.
                    canvas.drawText(text, start, labelPlacement - (labelPaint.ascent() + labelPaint.descent()) / 2, labelPaint);

                    labelText += minRange;
                }

                labelGap = 0.01f * height;
                float labelHeight = labelPaint.getTextSize();

                labelText = hMinRange;

                labelPlacement = leftMargin;

                for (int ii = 0; ii < numVIntervals; ii++) {

                    labelPlacement += xGap;
                    String text = String.valueOf(labelText);
                    // Entry labels are centred under each vertical grid line, with the baseline
                    // one text size plus 1% of chart height below the axis.
                    canvas.drawText(text, labelPlacement - labelPaint.measureText(text) / 2, labelHeight + bottomMargin + labelGap, labelPaint);

                    labelText += hMinRange;
                }

                if (numDays != 0) {

                    // Pixels per unit on each axis: entry i sits i * xInterval right of the axis,
                    // and a value equal to maxRange lands on the top grid line, so no point rises
                    // above it.
                    float xInterval = (totalWidth - xMargin) / hMaxRange;
                    float yInterval = (totalHeight - yMargin) / maxRange;

                    float x = 0;
                    float y = 0;

                    boolean startMax = true;
                    boolean startTotal = true;

                    // A single entry would give a path with only a moveTo, which strokes nothing,
                    // so both values are drawn as points in the first slot and the method returns.
                    if (numDays == 1) {

                        x = leftMargin + xInterval;
                        y = bottomMargin - excerciseTotals.get(0) * yInterval;
                        canvas.drawPoint(x, y, totalPaint);

                        x = leftMargin + xInterval;
                        y = bottomMargin - maxes.get(0) * yInterval;
                        canvas.drawPoint(x, y, maxPaint);

                        return;
                    }

                    Path path = new Path();

                    // Entries are numbered from 1, so the first sits one slot right of the
                    // vertical axis rather than on it; the first point starts the path and each
                    // later one extends it.
                    for (int ii = 1; ii <= numDays; ii++) {

                        x = ii * xInterval + leftMargin;
                        y = bottomMargin - maxes.get(ii - 1) * yInterval;

                        if (startMax) {

                            startMax = false;

                            path.moveTo(x, y);

                            continue;
                        }

                        path.lineTo(x, y);
                    }

                    canvas.drawPath(path, maxPaint);

                    path = new Path();

                    for (int ii = 1; ii <= numDays; ii++) {

                        x = ii * xInterval + leftMargin;
                        y = bottomMargin - excerciseTotals.get((ii - 1) / 3) * yInterval;

                        if (startTotal) {

                            startTotal = false;

                            path.moveTo(x, y);

                            continue;
                        }

                        path.lineTo(x, y);
                    }

                    // The totals line is drawn after the max line, so it lies on top where they
                    // cross.
                    canvas.drawPath(path, totalPaint);
                }
            }

            catch (Exception ex) {}
        }

    }

}
