/*
 * Hosts the app's seven tab pages in a swipeable pager and ties them to the activity. The
 * constructor first sets the static text sizes and margin that the pages read while they are
 * built, then creates every page once and serves those same instances through the adapter. Page
 * changes update the activity's top panel, reload the leaderboard and show or hide the ad badge.
 * Swiping is blocked while the profile screen or a workout or test is showing. On the first page
 * in week view, a tap is caught by a touch listener and its screen y position is passed to the
 * workout page.
 */
package com.belritor.jump.ui.workout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belritor.jump.R;
import com.belritor.jump.application.Analytics;
import com.belritor.jump.application.AppInit;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.dialog.LeaderboardView;

public class TabPager extends ViewPager {
    private MainActivity activity;

    public MainView workoutPage;
    public GoalsView goalsPage;
    public LeaderboardView leaderboardPage;
    public StatsTab statsPage;
    public ReminderTab reminderPage;
    public ClearDataTab clearDataPage;
    public MoreAppsTab moreAppsPage;

    /**
     * Static so the tab classes can read them without a reference to the pager; they are written
     * in the constructor before any page is created.
     */
    public static int titleTextSize;
    public static int labelTextSize;
    public static int sideMargin;

    public TabPager(MainActivity act, int size) {

        super(act);
        activity = act;

        // With size 1000 and a 1080 px wide screen this gives a 52 px title, 41 px labels and a 54
        // px side margin.
        titleTextSize = (int)(size*0.052);
        labelTextSize = (int)(titleTextSize*0.8);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        sideMargin = (int)(metrics.widthPixels*0.05);

        // The pages must be built after the size fields above, since their constructors read them.
        workoutPage = new MainView(act,size);
        goalsPage = new GoalsView(act);
        leaderboardPage = new LeaderboardView(act);
        statsPage = new StatsTab(act, size);
        reminderPage = new ReminderTab(act);
        clearDataPage = new ClearDataTab(act);
        moreAppsPage = new MoreAppsTab(act,size);

        setAdapter(new TabAdapter());

        addOnPageChangeListener(new OnPageChangeListener() {

                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
                public void onPageScrollStateChanged(int state) {}

                // selectedTab is an adapter position. Position 2 is statsPage and position 3 is
                // leaderboardPage.
                public void onPageSelected(int selectedTab) {

                    activity.updateTopPanel(selectedTab);

                    if (selectedTab == 3) {

                        // The leaderboard page reloads its content each time position 3 is selected.
                        leaderboardPage.refresh();
                    }

                    // Pages 2 and 3 hide the ad badge; every other page shows it.
                    if (selectedTab == 3 || selectedTab == 2) {

                        activity.hideAdBadge();
                    }
                    else {

                        if (selectedTab == 0) {

                            activity.isProfileScreen();
                        }

                        activity.showAdBadge();
                    }

                }

        });


        // Turns a short tap on the first page, while it is in week view, into a week progress
        // update, and leaves drags to the pager.
        View.OnTouchListener grabProgressTab = new View.OnTouchListener() {

            private float downX = -1;
            private float downY = -1;
            private boolean tracking = false;

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                if (getCurrentItem() == 0) {

                    if (workoutPage.getCurrentState() == MainView.ScreenState.WEEK) {

                        int action = event.getAction();

                        // A pointer-down also restarts tracking, so the latest finger to go down
                        // sets the start point.
                        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {

                            downX = event.getX();
                            downY = event.getY();

                            tracking = true;
                        }

                        // a move farther than the tap tolerance cancels the tap
                        if (tracking && action == MotionEvent.ACTION_MOVE) {

                            double distance = Math.sqrt(
                                    Math.pow(event.getX() - downX, 2) +
                                            Math.pow(event.getY() - downY, 2));

                            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

                            // The tolerance is 5% of the screen width, for example 54 px on a 1080
                            // px wide screen.
                            if (distance > metrics.widthPixels * 0.05) {

                                tracking = false;

                                downX = -1;
                                downY = -1;
                            }
                        }

                        if (tracking && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP)) {

                            tracking = false;

                            downX = -1;
                            downY = -1;

                            int[] locOnScreen = new int[2];
                            getLocationOnScreen(locOnScreen);
                            // Event coordinates are relative to the pager, so the pager's top on
                            // screen is added to give setWeekProgress an absolute screen y.
                            float yPos = event.getY()+locOnScreen[1];

                            workoutPage.setWeekProgress(yPos);
                        }
                    }
                }

                // Returning false never consumes the event, so the pager's own onTouchEvent still
                // runs and can change pages.
                return false;
            }
        };

        setOnTouchListener(grabProgressTab);

        setCurrentItem(0);

        requestLayout();
    }

    public  void selectPage(int page) {

        setCurrentItem(page);

    }

    /**
     * Asks before ending a workout; the dialog cannot be dismissed with back or an outside tap, so
     * one of the two buttons must be chosen.
     */
    public void confirmInterrupt() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(R.string.dlg_interrupt_message);

        builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // The workout is stopped before the app reset, and the top panel is refreshed
                // last, after the reset has run.
                stopWorkout();

                dialog.cancel();

                Analytics.logEvent(activity, "WORKOUT_INTERRUPT");

                AppInit.resetApp(activity);

                activity.refreshTopPanel();
            }
        });

        builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();

            }
        });

        builder.setCancelable(false);

        builder.create().show();
    }

    /**
     * Both the WORKOUT and TEST states count as active; this is what locks paging below.
     */
    public boolean isWorkoutActive() {

        return workoutPage.getCurrentState() == MainView.ScreenState.WORKOUT ||
                workoutPage.getCurrentState() == MainView.ScreenState.TEST;
    }

    public void stopWorkout() {

        if (isWorkoutActive()) {

            workoutPage.onResume();
        }
    }

    public void showTest() {

        // Switches to the workout page first so the test begins on that page.
        setCurrentItem(0);

        workoutPage.showTest();
    }

    public void resumeWorkout() {

        setCurrentItem(0);

        workoutPage.resumeWorkout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // While the profile screen or an active workout is showing, the pager neither intercepts
        // nor handles touches, so children get every event and no swipe can change pages.
        return activity.isProfileScreen() || isWorkoutActive() ? false : super.onInterceptTouchEvent(ev);
    }

    public boolean onTouchEvent(MotionEvent e) {

        return activity.isProfileScreen() || isWorkoutActive() ? false : super.onTouchEvent(e);
    }

    /**
     * The page count is fixed at 7. Positions 0 to 5 map one-to-one onto the tabs, and any other
     * position falls back to moreAppsPage.
     */
    private class TabAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 7;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            RelativeLayout view = null;

            if (position==0) {

                view = workoutPage;
            }
            else if (position==1) {

                view = goalsPage;
            }
            else if (position==2) {

                view = statsPage;
            }
            else if (position==3) {

                view = leaderboardPage;
            }
            else if (position==4) {

                view = reminderPage;
            }
            else if (position==5) {

                view = clearDataPage;
            }
            else {

                view = moreAppsPage;
            }

            // Pages are the fields built once in the constructor, so each call reattaches an
            // existing view instead of creating one, and the view itself is returned as the page
            // key that isViewFromObject compares by identity.
            container.addView(view);

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Only detaches the view; the instance stays in its field for the next
            // instantiateItem.
            container.removeView((View) object);
        }
    }
}
