/*
 * Shows a fixed list of eight apps, each row with a threshold number and a name, and opens the
 * store page of the tapped app. Three parallel lists hold thresholds, names and package names, so
 * index i in each describes the same row, and all three must be added to together in the same
 * order. The inner adapter draws rows from those lists, and the item click handler looks up the
 * package by the same position.
 */
package com.belritor.jump.ui.workout;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belritor.jump.R;
import com.belritor.jump.application.Analytics;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.font.FontWeight;

import java.util.ArrayList;

public class MoreAppsList extends ListView {

    private ArrayList<String> appNames;
    private ArrayList<String> thresholds;
    private ArrayList<String> packageNames;

    private MainActivity activity;

    public MoreAppsList(MainActivity activity) {
        super(activity);

        this.activity = activity;
        // No divider line and no divider height, so rows sit flush.
        this.setDivider(null);
        this.setDividerHeight(0);

        thresholds = new ArrayList<String>();
        appNames = new ArrayList<String>();
        packageNames = new ArrayList<String>();
        // titan
        thresholds.add("");
        appNames.add(activity.getString(R.string.tab_moreapps_titan));
        packageNames.add("com.belritor.titan");

        // plank
        thresholds.add("15");
        appNames.add(activity.getString(R.string.tab_moreapps_plank));
        packageNames.add("com.belritor.plank");

        // run
        thresholds.add("60");
        appNames.add(activity.getString(R.string.tab_moreapps_run));
        packageNames.add("com.belritor.run");

        // pull ups
        thresholds.add("100");
        appNames.add(activity.getString(R.string.tab_moreapps_pull));
        packageNames.add("com.belritor.pullups");

        // dips
        thresholds.add("150");
        appNames.add(activity.getString(R.string.tab_moreapps_dips));
        packageNames.add("com.belritor.dips");

        // push ups
        thresholds.add("200");
        appNames.add(activity.getString(R.string.tab_moreapps_push));
        packageNames.add("com.belritor.pushups");

        // abs
        thresholds.add("300");
        appNames.add(activity.getString(R.string.tab_moreapps_situps));
        packageNames.add("com.belritor.abs");

        // squats
        thresholds.add("500");
        appNames.add(activity.getString(R.string.tab_moreapps_squats));
        packageNames.add("com.belritor.squats");


        MoreAppsAdapter adapter = new MoreAppsAdapter();
        this.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first row is logged as its own event; every other row shares one event name.
                Analytics.logEvent(activity, position == 0 ? "CLICK_TITAN" : "CLICK_MOREAPPS");
                try {
                    String packageName = packageNames.get(position);
                    try {
                        // Tries the market scheme first, which the Play Store app handles; if no
                        // app handles it, the same package page is opened as a web link.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ packageName)));
                    } catch (ActivityNotFoundException anfe) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+ packageName)));
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    private class MoreAppsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return appNames.size();
        }

        @Override
        public Object getItem(int position) {
            return appNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, since the list never changes after construction.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            // Reuses a recycled row when the list offers one, inflating a new one only when there
            // is none.
            if (convertView == null) {
                // Inflated with no parent, which the InflateParams suppression above acknowledges;
                // the list supplies layout parameters when it attaches the row.
                convertView = LayoutInflater.from(activity).inflate(R.layout.moreapps_list_row, null);
            }

            TextView appIcon = convertView.findViewById(R.id.appIcon);
            appIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabPager.labelTextSize);
            appIcon.setTypeface(FontWeight.LIGHT.getTypeface(activity));
            appIcon.setText(thresholds.get(position));
            appIcon.setTextColor(MainActivity.highlightColor);
            appIcon.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

            // The background is cleared on every other row because a recycled row may still carry
            // the titan image from position 0.
            if (position == 0) {
                appIcon.setBackgroundResource(R.mipmap.more_titan);
            } else {
                appIcon.setBackgroundResource(0);
            }

            TextView appName = convertView.findViewById(R.id.appName);
            appName.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabPager.labelTextSize);
            appName.setTypeface(FontWeight.LIGHT.getTypeface(activity));
            appName.setText(appNames.get(position));
            appName.setTextColor(MainActivity.translucentWhite);
            appName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            return convertView;
        }

    }
}
