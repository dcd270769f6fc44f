/*
 * Tests the profile screen and the home header: choosing and continuing with a profile, the pro
 * lock on switching and creating profiles, and creating, renaming and deleting a custom profile.
 * It also covers header tiles and swipes that change the pager page, the menu, reminder-intent
 * launches and the back-button sequence. header() finds the header by id 100 and badge() takes the
 * third child of the header's parent. Most assertions read visibility, stored prefs or the pager's
 * current page after a click.
 */
package com.belritor.jump;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.billing.BillingClient;
import app.billing.ProductIds;
import app.billing.PurchaseDialog;
import app.profile.Profile;
import app.profile.ProfileStore;

import com.belritor.jump.application.AppPrefs;
import com.belritor.jump.reminders.ReminderDay;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.workout.MainView.ScreenState;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shared.fitness.app.dialogs.MenuDialog;
import app.gdpr.ConsentSettingsDialog;

public class ProfilesTest extends AppHarness {
    private View header() {
        return activity.findViewById(100);
    }

    /**
     * Visible for a non-pro user on most pages, gone for a pro user and while the pager shows page
     * 3.
     */
    private View badge() {
        return ((ViewGroup) header().getParent()).getChildAt(2);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void continueStoresLevelAndShowsProgram() {
        start();
        continueWithProfile();
        assertEquals(1, current().getProfileId());
        assertTrue(AppPrefs.getStartTime(app, 1) > 0);
        assertEquals(1, AppPrefs.getLevel(app, 1));
        // With no test result, profile 1 gets level 1 and goal 120. The next test shows that a
        // result of 260 gives level 3 and goal 370 instead.
        assertEquals(120, AppPrefs.getGoalValue(app, current()));
        assertEquals("Week: 1\nDay: 1", text(header(), 109));
        assertEquals("Level 1\nBeginner", text(header(), 110));
        assertEquals("Goal: 2500", text(header(), 107));
        // With no test result the main view starts in FIRST_START; with a result it goes to WEEK.
        assertEquals(ScreenState.FIRST_START, mainView().getCurrentState());
        assertEquals(View.VISIBLE, badge().getVisibility());
    }

    @Test
    public void testedProfileContinuesToWeekPlanAndProUserHasNoBadge() {
        AppPrefs.setTestResult(app, 1, 260);
        AppPrefs.setPremium(app, true);
        start();
        continueWithProfile();
        assertEquals(ScreenState.WEEK, mainView().getCurrentState());
        assertEquals(3, AppPrefs.getLevel(app, 1));
        assertEquals(370, AppPrefs.getGoalValue(app, current()));
        assertEquals(View.GONE, badge().getVisibility());
    }

    @Test
    public void onlyProUsersMoveTheHighlight() {
        start();
        ListView list = (ListView) view(mainView(), 50);
        // A non-pro click on another row only shows the tab_profile_msg toast and leaves profile 1
        // selected.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals(app.getString(R.string.tab_profile_msg), ShadowToast.getTextOfLatestToast());

        AppPrefs.setPremium(app, true);
        // Premium is switched on mid-test, so refreshAdBadge runs before the same click is
        // retried.
        activity.refreshAdBadge();
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        click(mainView(), 53);
        // Row 2 holds profile 103; 53 confirms the choice.
        assertEquals(103, current().getProfileId());
    }

    @Test
    public void profilesStayLockedUntilTheStoreReportsThePurchase() {
        start();
        // Button 81, which creates profiles, stays hidden until a purchase is recorded.
        assertEquals(View.GONE, view(mainView(), 81).getVisibility());
        click(mainView(), 51);
        PurchaseDialog offer = (PurchaseDialog) dialog();
        // With nothing owned in the store, 7 ends with purchase_msg_no_items and the pro flag
        // stays false.
        click(offer.getWindow().getDecorView(), 7);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.purchase_msg_no_items), ShadowToast.getTextOfLatestToast());
        assertFalse(AppPrefs.isProVersion(app));

        // Once the in-app SKU is owned, the same path sets the pro flag and shows button 81.
        BillingClient.addOwnedPurchase(ProductIds.getInAppSku());
        click(mainView(), 51);
        click(dialog().getWindow().getDecorView(), 7);
        waitFor(() -> AppPrefs.isProVersion(app));
        assertEquals(View.VISIBLE, view(mainView(), 81).getVisibility());
    }

    /**
     * Fills the open profile dialog's name (103) and goal (105) fields and presses 107.
     */
    private void saveProfile(String name, String goal) {
        View form = dialog().getWindow().getDecorView();
        ((EditText) view(form, 103)).setText(name);
        ((EditText) view(form, 105)).setText(goal);
        click(form, 107);
    }

    @Test
    public void createRenameAndDeleteAProfile() {
        AppPrefs.setPremium(app, true);
        start();
        click(mainView(), 81);
        saveProfile("", "600");
        assertEquals(app.getString(R.string.msg_profile_name_empty), ShadowToast.getTextOfLatestToast());
        saveProfile("Kid", "");
        assertEquals(app.getString(R.string.msg_main_goal_empty), ShadowToast.getTextOfLatestToast());
        // 499 is rejected while 600 is accepted, and the dialog stays open after a rejection.
        // startsWith is used because the message has more text after the resource string.
        saveProfile("Kid", "499");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.msg_main_goal_invalid)));
        assertTrue(dialog().isShowing());
        saveProfile("Kid", "600");
        assertFalse(dialog().isShowing());
        // Profiles are stored as "id_name_goal;" entries, and the first custom profile gets id
        // 1000.
        assertEquals("1000_Kid_600;", AppPrefs.getString(app, "user_profiles", ""));

        click(mainView(), 82);
        // The name "Kid;do" is stored as "Kid,do", so a semicolon typed in a name cannot split the
        // ';'-ended entry.
        saveProfile("Kid;do", "750");
        assertEquals("1000_Kid,do_750;", AppPrefs.getString(app, "user_profiles", ""));

        click(mainView(), 53);
        Profile kid = current();
        assertEquals(1000, kid.getProfileId());
        // A test result and a Monday reminder are given to profile 1000 so the delete can be shown
        // to clear both.
        AppPrefs.setTestResult(app, 1000, 300);
        ReminderDay.setEnabled(app, 1000, ReminderDay.MONDAY, true);
        activity.onBackPressed();
        idle();
        click(mainView(), 83);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", AppPrefs.getString(app, "user_profiles", ""));
        // After the delete, only the 20 built-in profiles remain in the list.
        assertEquals(20, ((ListView) view(mainView(), 50)).getAdapter().getCount());
        assertEquals(0, AppPrefs.getTestResult(app, 1000));
        assertFalse(AppPrefs.isReminderEnabled(app, 1000, ReminderDay.MONDAY));
    }

    @Test
    public void builtInProfilesCannotBeRenamedOrDeleted() {
        AppPrefs.setPremium(app, true);
        start();
        // Profile 1 is built in, so edit (82) and delete (83) show refusal toasts instead of
        // dialogs.
        click(mainView(), 82);
        assertEquals(app.getString(R.string.msg_edit_default), ShadowToast.getTextOfLatestToast());
        click(mainView(), 83);
        assertEquals(app.getString(R.string.msg_delete_default), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tilesSwitchPagesOnlyOffTheProfileScreen() {
        start();
        // On the profile screen the tile click leaves the pager on page 0.
        click(header(), 121);
        assertEquals(0, pager().getCurrentItem());

        continueWithProfile();
        click(header(), 121);
        // Page 3 shows view 123 and hides view 114 and the badge; tile 124 moves to page 4 and the
        // badge returns.
        assertEquals(3, pager().getCurrentItem());
        assertEquals(View.VISIBLE, view(header(), 123).getVisibility());
        assertEquals(View.GONE, view(header(), 114).getVisibility());
        assertEquals(View.GONE, badge().getVisibility());
        click(header(), 124);
        assertEquals(4, pager().getCurrentItem());
        assertEquals(View.VISIBLE, badge().getVisibility());
    }

    /**
     * Drags from 90% to 10% of the pager width at mid-height. DOWN is sent at 0.9w, then ten MOVE
     * steps 10 ms apart each go 0.08w further left, ending at 0.9 - 10 * 0.08 = 0.1w, and UP
     * follows at 120 ms. idle() lets the page change settle.
     */
    private void swipeLeft() {
        long t = SystemClock.uptimeMillis();
        int w = pager().getWidth();
        float y = pager().getHeight() / 2f;
        pager().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 10; i++)
            pager().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.08f), y, 0));
        pager().dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        idle();
    }

    @Test
    public void swipesAreIgnoredOnTheProfileScreenAndDuringATest() {
        start();
        swipeLeft();
        assertEquals(0, pager().getCurrentItem());
        continueWithProfile();
        swipeLeft();
        // Off the profile screen, the same swipe moves from page 0 to page 1.
        assertEquals(1, pager().getCurrentItem());
        activity.onBackPressed();
        // While a test is running, the swipe is ignored and the pager stays on page 0.
        mainView().startTest();
        swipeLeft();
        assertEquals(0, pager().getCurrentItem());
    }

    @Test
    public void menuOpensPrivacySettingsAndShares() {
        start();
        click(header(), 111);
        MenuDialog menu = (MenuDialog) dialog();
        // The menu entries are the children of the content view's first child: entry 0 opens
        // consent settings and entry 1 opens a share chooser.
        android.view.ViewGroup entries = (android.view.ViewGroup) menu.findViewById(android.R.id.content);
        android.view.ViewGroup list = (android.view.ViewGroup) entries.getChildAt(0);
        list.getChildAt(0).performClick();
        idle();
        assertTrue(dialog() instanceof ConsentSettingsDialog);

        click(header(), 111);
        list = (android.view.ViewGroup) ((android.view.ViewGroup) dialog().findViewById(android.R.id.content)).getChildAt(0);
        list.getChildAt(1).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.belritor.jump", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void reminderLaunchSwitchesToItsProfile() {
        AppPrefs.setAdsPersonalized(app, false);
        // A launch intent with REMINDER and a known PROFILE makes that profile current and skips
        // the profile screen.
        start(new Intent(app, MainActivity.class).putExtra("REMINDER", 1).putExtra("PROFILE", 105));
        assertEquals(105, current().getProfileId());
        assertFalse(activity.isProfileScreen());
        controller.pause().stop().destroy();

        // An unknown profile id falls back to profile 1 on the profile screen.
        start(new Intent(app, MainActivity.class).putExtra("REMINDER", 1).putExtra("PROFILE", 4242));
        assertEquals(1, current().getProfileId());
        assertTrue(activity.isProfileScreen());
    }

    @Test
    public void backWalksHomeThenAsksForARatingThenExits() {
        start();
        continueWithProfile();
        click(header(), 124);
        // Back from page 4 goes straight to page 0.
        activity.onBackPressed();
        assertEquals(0, pager().getCurrentItem());

        mainView().startTest();
        // During a test, back first asks to interrupt; the positive button confirms.
        activity.onBackPressed();
        AlertDialog interrupt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dlg_interrupt_message), shadowOf(interrupt).getMessage().toString());
        interrupt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        activity.onBackPressed();
        assertTrue(activity.isProfileScreen());
        // Back on the profile screen shows the rate dialog instead of finishing while the app is
        // unrated.
        activity.onBackPressed();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_rate_title), shadowOf(rate).getTitle().toString());
        assertFalse(activity.isFinishing());

        AppPrefs.setRated(app, true);
        // Once rated, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
