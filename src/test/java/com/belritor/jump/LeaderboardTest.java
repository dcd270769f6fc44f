/*
 * Tests the leaderboard tab against a local server that openBoard seeds with alice and bob at 300
 * and ann at 250, with bob linked to alice as a friend. Each test reaches the tab as a logged-in
 * or logged-out user. It drives the login, register, rename, add-friend and logout dialogs by view
 * id, then reads results from toasts, stored prefs and the two score lists. Server answers arrive
 * later, so list contents and server-side messages are awaited with waitFor. Checks the form makes
 * by itself are asserted at once.
 */
package com.belritor.jump;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.profile.ProfileStore;

import com.belritor.jump.application.AppPrefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LeaderboardTest extends AppHarness {
    /**
     * Password sent for every seeded account when it is registered on the server.
     */
    private static final String SECRET = "5eb65d433a752f20d1da4eb86c784c8a";

    private View board() {
        return pager().leaderboardPage;
    }

    /**
     * Registers the account with its name first, then sets its score for the JUMPS app, so each
     * seeded user has both a name and a score on the server.
     */
    private void seed(String uid, String b64Name, int score) throws Exception {
        post("/lboard.php", "act=reg&uid=" + uid + "&pwd=" + SECRET + "&name=" + b64Name);
        post("/lboard.php", "act=setscore&uid=" + uid + "&app=JUMPS&score=" + score);
    }

    /** The main profile's leaderboard tab, with alice 300, bob 300 and ann 250 on the server. */
    private void openBoard(String login) throws Exception {
        // Everything is posted before start(), so the server data is already in place when the app
        // first asks for it.
        startServer();
        seed("alice", "QWxpY2U%3D", 300);
        seed("bob", "Qm9i", 300);
        seed("ann", "QW5u", 250);
        // Links bob as alice's friend, so alice's friends list shows both of them. Bob's list
        // later shows Bob and Ann but not Alice, so the link is one-way.
        post("/lboard.php", "act=friends&uid1=alice&uid2=bob");
        // Storing the login before start() makes the app open already logged in as that user.
        if (login != null)
            AppPrefs.saveLogin(app, login);
        start();
        continueWithProfile();
        click(activity.findViewById(100), 121);
    }

    /**
     * Builds every row through getView with no recycled view and joins position, name and reps as
     * "pos name reps;". For example, alice becomes "1 Alice 300;", so a whole list compares as one
     * string.
     */
    private String rows(int listId) {
        ListView list = (ListView) view(board(), listId);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.position)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.name)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.reps)).getText()).append(';');
        }
        return rows.toString();
    }

    private void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * Checks the newest toast immediately. Only suits messages shown before any server call, such
     * as empty or malformed fields.
     */
    private void toastIs(int message) {
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Polls until the newest toast matches. Used for messages that only come back after a server
     * round trip.
     */
    private void waitForToast(int message) {
        waitFor(() -> app.getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loggedInTabListsFriendsAndEveryoneWithSharedRanks() throws Exception {
        openBoard("alice");
        waitFor(() -> ((ListView) view(board(), 50)).getAdapter().getCount() == 2);
        // Alice and Bob tie at 300 and both get position 1.
        assertEquals("1 Alice 300;1 Bob 300;", rows(50));
        // After 102 is clicked, the test reads list 51, which holds every seeded user.
        click(board(), 102);
        waitFor(() -> ((ListView) view(board(), 51)).getAdapter().getCount() == 3);
        // Ann's 250 is ranked 2, not 3, after the tie at 1, so ranks do not skip past tied
        // entries.
        assertEquals("1 Alice 300;1 Bob 300;2 Ann 250;", rows(51));
    }

    @Test
    public void tabShowsTheProfileMessageOrTheLoginButtons() throws Exception {
        // Premium allows creating a second profile, Kid, which the test selects later to show the
        // non-main message.
        AppPrefs.setPremium(app, true);
        ProfileStore.createProfile(app, "Kid", 600);
        openBoard(null);
        // Logged out: views 3 and 4 open the login and register forms in later tests, and friends
        // list 50 stays hidden.
        assertEquals(View.VISIBLE, view(board(), 3).getVisibility());
        assertEquals(View.VISIBLE, view(board(), 4).getVisibility());
        assertEquals(View.GONE, view(board(), 50).getVisibility());

        // The first back press returns the pager to page 0 and the second reaches the profile
        // list.
        activity.onBackPressed();
        activity.onBackPressed();
        ListView profiles = (ListView) view(mainView(), 50);
        // Index 20 is the first row after the 20 built-in profiles, so it selects the Kid profile
        // just created.
        profiles.performItemClick(profiles.getAdapter().getView(20, null, profiles), 20, 20);
        click(mainView(), 53);
        click(activity.findViewById(100), 121);
        // On a profile other than the main one, view 2 shows a message and the login button is
        // hidden.
        assertEquals(app.getString(R.string.tab_leaderboard_profile_msg), ((TextView) view(board(), 2)).getText().toString());
        assertEquals(View.GONE, view(board(), 3).getVisibility());
    }

    @Test
    public void registerChecksTheFormAndTheServerThenLogsIn() throws Exception {
        openBoard(null);
        click(board(), 4);
        Dialog form = dialog();
        // Each case breaks one field, matched by index with the expected message: empty login, a
        // login containing an underscore, empty password, and empty name.
        String[][] cases = {{"", "secret", "Carol"}, {"ali_ce", "secret", "Carol"}, {"carol", "", "Carol"}, {"carol", "secret", ""}};
        int[] messages = {R.string.msg_login_empty, R.string.msg_login_invalid2, R.string.msg_password_empty, R.string.msg_name_empty};
        for (int i = 0; i < cases.length; i++) {
            type(form, 4, cases[i][0]);
            type(form, 6, cases[i][1]);
            type(form, 8, cases[i][2]);
            click(form.getWindow().getDecorView(), 9);
            toastIs(messages[i]);
        }
        // The login alice already exists on the server. In the next attempt only the login and
        // name are retyped, so the password "other" stays and the name Bob is what the server
        // rejects.
        type(form, 4, "alice");
        type(form, 6, "other");
        type(form, 8, "Carol");
        click(form.getWindow().getDecorView(), 9);
        waitForToast(R.string.msg_login_exist);
        type(form, 4, "carol");
        type(form, 8, "Bob");
        click(form.getWindow().getDecorView(), 9);
        waitForToast(R.string.msg_name_exist);

        // A successful registration closes the form and stores the login and display name. Carol
        // then joins the global list with 0 at rank 3, behind the 300 tie and 250.
        type(form, 8, "Carol");
        click(form.getWindow().getDecorView(), 9);
        waitFor(() -> !form.isShowing());
        assertEquals("carol", AppPrefs.getLogin(app));
        assertEquals("Carol", AppPrefs.getDisplayName(app));
        click(board(), 102);
        waitFor(() -> ((ListView) view(board(), 51)).getAdapter().getCount() == 4);
        assertEquals("1 Alice 300;1 Bob 300;2 Ann 250;3 Carol 0;", rows(51));
    }

    @Test
    public void loginTakesTheNameFromTheServerAndSendsTheScore() throws Exception {
        // Profile 1 gets a local result of 130. After login, Ann's row shows 130 instead of her
        // seeded 250, which shows that logging in sends the local result.
        AppPrefs.setTestResult(app, 1, 130);
        openBoard(null);
        click(board(), 3);
        Dialog form = dialog();
        // The login form uses ids 3 for login, 6 for password and 4 for submit, unlike the
        // register form.
        type(form, 3, "ann");
        type(form, 6, "wrong");
        click(form.getWindow().getDecorView(), 4);
        waitForToast(R.string.msg_invalid_credentials);

        type(form, 6, "secret");
        click(form.getWindow().getDecorView(), 4);
        waitFor(() -> !form.isShowing());
        assertEquals("ann", AppPrefs.getLogin(app));
        // The display name "Ann" is never typed; it must come from the server's answer.
        assertEquals("Ann", AppPrefs.getDisplayName(app));
        waitFor(() -> ((ListView) view(board(), 50)).getAdapter().getCount() == 1);
        assertEquals("1 Ann 130;", rows(50));
    }

    @Test
    public void changingTheNameRefusesATakenOne() throws Exception {
        // The locally stored name is what the rename form is expected to show in field 6.
        AppPrefs.saveName(app, "Alice");
        openBoard("alice");
        click(board(), 25);
        Dialog form = dialog();
        assertEquals("alice", ((EditText) form.findViewById(4)).getText().toString());
        assertEquals("Alice", ((EditText) form.findViewById(6)).getText().toString());
        type(form, 6, "Bob");
        click(form.getWindow().getDecorView(), 7);
        waitForToast(R.string.msg_name_exist);
        type(form, 6, "Alicia");
        click(form.getWindow().getDecorView(), 7);
        waitFor(() -> !form.isShowing());
        assertEquals("Alicia", AppPrefs.getDisplayName(app));
        // Reads the server's global listing directly to confirm that the rename reached it.
        assertTrue(post("/lboard.php", "act=getscoreglobal&app=JUMPS").contains("<name>QWxpY2lh</name>"));
    }

    /**
     * Finds the add button by position, as the first child of the last child of the dialog's
     * content layout, so a change to that layout order breaks this helper. idle() lets the click's
     * work run before the caller checks toasts.
     */
    private void addFriend(Dialog form, String login) {
        type(form, 4, login);
        ViewGroup content = (ViewGroup) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup buttons = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        buttons.getChildAt(0).performClick();
        idle();
    }

    @Test
    public void addingAFriendChecksTheLoginAndShowsTheFriend() throws Exception {
        openBoard("bob");
        click(board(), 15);
        Dialog form = dialog();
        addFriend(form, "");
        toastIs(R.string.msg_login_empty);
        // Adding your own login is refused at once with toastIs, without the server.
        addFriend(form, "bob");
        toastIs(R.string.msg_login_invalid);
        // An unknown login gives the same message, but only after the server answers, hence
        // waitForToast.
        addFriend(form, "nobody");
        waitForToast(R.string.msg_login_invalid);
        ShadowToast.reset();
        addFriend(form, "ann");
        waitFor(() -> !form.isShowing());
        waitFor(() -> ((ListView) view(board(), 50)).getAdapter().getCount() == 2);
        // Bob's list holds himself and the new friend Ann, and not Alice.
        assertEquals("1 Bob 300;2 Ann 250;", rows(50));

        click(board(), 15);
        // View 6 starts a chooser whose EXTRA_INTENT carries invite text ending in the user's
        // login and the store link.
        dialog().findViewById(6).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Invite a friend \"Jump Rope Trainer\" Add me as a friend on the leaderboard, my login: bob"
                + "\n\nhttps://play.google.com/store/apps/details?id=com.belritor.jump", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void logOutClearsTheAccount() throws Exception {
        AppPrefs.saveName(app, "Alice");
        openBoard("alice");
        click(board(), 35);
        // Confirming logout empties both the stored login and the display name and brings back the
        // login button (view 3).
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", AppPrefs.getLogin(app));
        assertEquals("", AppPrefs.getDisplayName(app));
        assertEquals(View.VISIBLE, view(board(), 3).getVisibility());
    }

    @Test
    public void noServerGivesTheConnectionMessage() {
        start();
        continueWithProfile();
        click(activity.findViewById(100), 121);
        click(board(), 3);
        Dialog form = dialog();
        type(form, 3, "ann");
        type(form, 6, "secret");
        click(form.getWindow().getDecorView(), 4);
        waitForToast(R.string.msg_connection_error);
        assertTrue(form.isShowing());
    }
}
