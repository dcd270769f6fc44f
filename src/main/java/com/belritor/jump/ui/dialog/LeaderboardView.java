/*
 * Builds an Android leaderboard panel entirely in code, with local and global tabs, a login and
 * register prompt, and bottom controls for adding a friend, changing the name and logging out.
 * refresh picks one of three screens: a profile message when the current profile is not the
 * default, a login prompt when not logged in, and otherwise the leaderboard. Showing the
 * leaderboard starts a LeaderboardApi request for the selected tab. Its callback parses the tagged
 * reply into ScoreEntry records and swaps them into localScores or globalScores, and the matching
 * adapter redraws its ListView. localMode is set by the tab clicks and read both when choosing the
 * visible list and when choosing the request.
 */
package com.belritor.jump.ui.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritor.jump.R;
import com.belritor.jump.application.AppPrefs;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.workout.TabPager;
import com.belritor.jump.ui.dialog.LeaderboardCallback.ResultCode;
import app.profile.ProfileStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import static com.belritor.jump.ui.font.FontWeight.LIGHT;

/**
 * A RelativeLayout whose children are all created in the constructor and never added or removed
 * afterwards. Switching screens only changes the visibility of those children.
 */
public class LeaderboardView extends RelativeLayout {

    /**
     * One parsed leaderboard row: the decoded player name, the score parsed from the reply, and
     * the rank computed while parsing.
     */
    private class ScoreEntry {
        public int score;
        public String name;
        public int rank;

    }

    /**
     * Serves rows from localScores or globalScores, chosen once by the local flag. Two instances
     * exist, one per ListView. Both read the outer lists directly, so a list may only change
     * together with notifyDataSetChanged on the matching adapter.
     */
    private class LeaderboardAdapter extends BaseAdapter {
        private boolean  local;

        public LeaderboardAdapter(boolean local){
            this.local = local;
        }

        @Override
        public int getCount() {
            // Count and items come straight from the live outer list, so positions are valid only
            // for the data present at the last notification.
            return local?
                    localScores.size() : globalScores.size();
        }

        @Override
        public ScoreEntry getItem(int i) {
            return local?
                    localScores.get(i) : globalScores.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids are not stable across reloads.
            return i;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Inflates a new row only when the ListView offers none to reuse. With a null root,
            // the layout params of the row's XML root are not applied from a parent.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                view = inflater.inflate(R.layout.leaderboard_row, null);
            }

            // Recycled rows arrive with state from an earlier position, which is why every
            // property below is set on each call rather than only after inflation.
            view.setBackgroundColor(Color.TRANSPARENT);
            // Row height is twice the label text size; for example, a 40 px label gives an 80 px
            // minimum row height.
            int h = TabPager.labelTextSize*2;
            view.setMinimumHeight(h);
            view.setEnabled(true);
            view.setOnClickListener(null);

            ScoreEntry scoreEntry = getItem(i);

            // set name
            TextView name = view.findViewById(R.id.name);
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabPager.labelTextSize);
            name.setTextColor(MainActivity.translucentWhite);
            name.setTypeface(LIGHT.getTypeface(activity));
            name.setText(scoreEntry.name);

            // set position
            TextView position = view.findViewById(R.id.position);
            position.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabPager.labelTextSize);
            position.setTextColor(MainActivity.translucentWhite);
            position.setTypeface(LIGHT.getTypeface(activity));
            position.setText(String.valueOf(scoreEntry.rank));
            // The rank and score columns get a minimum width of 1.5 row heights, for example 120
            // px for an 80 px row.
            position.setMinWidth((int) (h * 1.5));

            // set reps
            TextView reps = view.findViewById(R.id.reps);
            reps.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabPager.labelTextSize);
            reps.setTextColor(MainActivity.translucentWhite);
            reps.setTypeface(LIGHT.getTypeface(activity));
            reps.setText(String.valueOf(scoreEntry.score));
            reps.setMinWidth((int) (h * 1.5));

            return view;
        }
    }

    /**
     * Host activity, used as the Context for every child view and as the source of typefaces,
     * strings and fitTextSize.
     */
    private MainActivity activity;
    private TextView titleView;
    private Button loginButton;
    private Button registerButton;
    private TextView messageView;
    private TextView localTab;
    private TextView globalTab;

    /**
     * Backing data for the two adapters. Each list is replaced as a whole by a successful fetch
     * and is otherwise left as it was.
     */
    private LinkedList<ScoreEntry> localScores = new LinkedList<>();
    private LinkedList<ScoreEntry> globalScores = new LinkedList<>();
    /**
     * True while the local (friend) tab is selected, false for global. It starts true and is
     * changed only by the tab click handlers.
     */
    private boolean localMode;
    private LeaderboardAdapter localAdapter;
    private LeaderboardAdapter globalAdapter;
    private ListView localList;
    private ListView globalList;
    private RelativeLayout addFriendContainer;
    private RelativeLayout accountContainer;
    private RelativeLayout logoutContainer;


    public LeaderboardView(final MainActivity activity) {
        super(activity);
        this.activity = activity;
        this.localMode = true;

        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(rootParams);
        setBackgroundColor(Color.TRANSPARENT);

        // Every size below is derived from TabPager's shared text metrics and the screen width.
        // labelSize, twice the label text size, is the tab height.
        double titleSize = TabPager.titleTextSize;
        int labelSize = TabPager.labelTextSize * 2;
        int width = this.activity.getResources().getDisplayMetrics().widthPixels;

        titleView = new TextView(activity);
        // Small fixed ids let RelativeLayout rules such as BELOW, ABOVE and RIGHT_OF refer to
        // sibling views.
        titleView.setId(1);
        titleView.setTextColor(MainActivity.highlightColor);
        titleView.setTypeface(LIGHT.getTypeface(activity));
        titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabPager.titleTextSize);
        titleView.setText(R.string.tab_leaderboard_title);
        // The title band is 2.3 times the title text size tall; for example, 50 px text gives a
        // 115 px band.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int) (titleSize*2.3));
        layoutParams.addRule(ALIGN_PARENT_TOP, TRUE);
        addView(titleView, layoutParams);

        localTab = new TextView(activity);
        localTab.setId(101);
        localTab.setTextColor(MainActivity.highlightColor);
        localTab.setTypeface(LIGHT.getTypeface(activity));
        localTab.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        localTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabPager.labelTextSize);
        localTab.setText(R.string.tab_leaderboard_local);
        // Selecting the local tab highlights it, dims the other tab, and calls refresh, which
        // re-checks the profile and login state before reloading scores.
        localTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                localTab.setTextColor(MainActivity.highlightColor);
                globalTab.setTextColor(MainActivity.translucentWhite);
                localMode = true;
                refresh();
            }
        });
        // Each tab takes half the screen width on the top edge, where the title also sits. Each
        // show method makes either the title or the tabs visible, never both.
        layoutParams = new RelativeLayout.LayoutParams(width/2, labelSize);
        layoutParams.addRule(ALIGN_PARENT_TOP, TRUE);
        layoutParams.addRule(ALIGN_PARENT_LEFT, TRUE);
        addView(localTab, layoutParams);

        globalTab = new TextView(activity);
        globalTab.setId(102);
        globalTab.setTextColor(MainActivity.translucentWhite);
        globalTab.setTypeface(LIGHT.getTypeface(activity));
        globalTab.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        globalTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabPager.labelTextSize);
        globalTab.setText(R.string.tab_leaderboard_global);
        // Mirror of the local tab handler: highlights global, dims local, and clears localMode
        // before refreshing.
        globalTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                localTab.setTextColor(MainActivity.translucentWhite);
                globalTab.setTextColor(MainActivity.highlightColor);
                localMode = false;
                refresh();
            }
        });
        layoutParams = new RelativeLayout.LayoutParams(width/2, labelSize);
        layoutParams.addRule(ALIGN_PARENT_TOP, TRUE);
        layoutParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
        addView(globalTab, layoutParams);

        messageView = new TextView(activity);
        messageView.setId(2);
        messageView.setTextColor(MainActivity.translucentWhite);
        messageView.setTypeface(LIGHT.getTypeface(activity));
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabPager.labelTextSize);
        messageView.setText(R.string.tab_leaderboard_message);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, titleView.getId());
        // The bottom margin is 1.5 side margins, leaving extra room above the login and register
        // buttons.
        layoutParams.setMargins(TabPager.sideMargin, TabPager.sideMargin, TabPager.sideMargin, (int) (TabPager.sideMargin * 1.5));
        addView(messageView, layoutParams);

        // Two buttons at 40% of the width split the remaining 20% into three equal gaps. On a 1080
        // px screen each button is 432 px and each gap is (1080 - 864) / 3 = 72 px, applied as the
        // outer margins so the middle gap is what remains.
        int buttonWidth = (int) (width*0.4);
        int spacing = (int) ((width - (buttonWidth * 2))/3f);
        String loginLabel = activity.getString(R.string.tab_leaderboard_dlg_login_title);
        String registerLabel = activity.getString(R.string.tab_leaderboard_dlg_register_title);
        // Both buttons share one text size, fitted to the longer label in upper case against 80%
        // of the button width, so the two labels render at the same size.
        String longerLabel = (loginLabel.length() > registerLabel.length())? loginLabel : registerLabel;
        float adjustedTextSize = activity.fitTextSize(longerLabel.toUpperCase(), TabPager.labelTextSize, buttonWidth * 0.80f);

        loginButton = new Button(activity);
        loginButton.setId(3);
        loginButton.setPadding(0, 0, 0, 0);
        loginButton.setTypeface(LIGHT.getTypeface(activity));
        loginButton.setGravity(Gravity.CENTER);
        loginButton.setBackgroundResource(R.drawable.buttonbg);
        loginButton.setText(R.string.tab_leaderboard_dlg_login_title);
        loginButton.setTextColor(MainActivity.translucentWhite);
        loginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustedTextSize);
        layoutParams = new RelativeLayout.LayoutParams(buttonWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, messageView.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, TRUE);
        layoutParams.leftMargin = spacing;
        addView(loginButton, layoutParams);
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login and registration each open their own dialog, which receives this view.
                new LoginDialog(activity, LeaderboardView.this).show();
            }
        });

        registerButton = new Button(activity);
        registerButton.setId(4);
        registerButton.setPadding(0, 0, 0, 0);
        registerButton.setTypeface(LIGHT.getTypeface(activity));
        registerButton.setGravity(Gravity.CENTER);
        registerButton.setBackgroundResource(R.drawable.buttonbg);
        registerButton.setText(R.string.tab_leaderboard_dlg_register_title);
        registerButton.setTextColor(MainActivity.translucentWhite);
        registerButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustedTextSize);
        layoutParams = new RelativeLayout.LayoutParams(buttonWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, messageView.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, TRUE);
        layoutParams.rightMargin = spacing;
        addView(registerButton, layoutParams);
        registerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                new RegisterDialog(activity, LeaderboardView.this).show();
            }
        });

        // Icons are 6% of the screen width; for example, 1080 px gives 64 px after truncating
        // 64.8.
        int iconSize = (int) (width * 0.06);

        // Bottom bar: three equal controls, each with a left margin of sideMargin, so four margins
        // are subtracted before dividing by three. With 1080 px and a 30 px margin, each control
        // is 320 px wide.
        spacing = TabPager.sideMargin;
        int controlSize = (int) ((width - (spacing * 4))/3f);
        int containerHeight = (int) (TabPager.labelTextSize * 2.3);
        // The shared text size is reassigned here to 62% of the label size, truncated to whole
        // pixels, for the three bottom captions.
        adjustedTextSize = (int) (TabPager.labelTextSize*0.62);

        addFriendContainer = new RelativeLayout(activity);
        addFriendContainer.setId(15);
        layoutParams = new RelativeLayout.LayoutParams(controlSize, containerHeight);
        // The add-friend control anchors the bottom-left corner. The account and logout controls
        // chain to its right through RIGHT_OF, so its position sets theirs.
        layoutParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        layoutParams.addRule(ALIGN_PARENT_LEFT, TRUE);
        layoutParams.addRule(CENTER_HORIZONTAL, TRUE);
        layoutParams.leftMargin = layoutParams.bottomMargin = spacing;
        addView(addFriendContainer, layoutParams);

        ImageView addFriendIcon = new ImageView(activity);
        addFriendIcon.setId(16);
        addFriendIcon.setImageResource(R.mipmap.btnshare);
        addFriendIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        layoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        layoutParams.addRule(CENTER_VERTICAL, TRUE);
        layoutParams.addRule(ALIGN_PARENT_LEFT, TRUE);
        layoutParams.rightMargin = spacing/2;
        addFriendContainer.addView(addFriendIcon, layoutParams);

        TextView addFriendText = new TextView(activity);
        addFriendText.setId(17);
        addFriendText.setTextColor(MainActivity.translucentWhite);
        addFriendText.setTypeface(LIGHT.getTypeface(activity));
        addFriendText.setGravity(Gravity.CENTER);
        addFriendText.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustedTextSize);
        addFriendText.setText(R.string.btn_addfriend);
        // The caption fills the rest of the container to the right of the icon and centres its
        // text there.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RIGHT_OF, addFriendIcon.getId());
        layoutParams.addRule(CENTER_VERTICAL, TRUE);
        addFriendContainer.addView(addFriendText, layoutParams);

        addFriendContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                new AddFriendDialog(activity, LeaderboardView.this).show();
            }
        });

        accountContainer = new RelativeLayout(activity);
        accountContainer.setId(25);
        layoutParams = new RelativeLayout.LayoutParams(controlSize, containerHeight);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        layoutParams.addRule(RIGHT_OF, addFriendContainer.getId());
        layoutParams.leftMargin = layoutParams.bottomMargin = spacing;
        addView(accountContainer, layoutParams);

        ImageView accountIcon = new ImageView(activity);
        accountIcon.setId(26);
        accountIcon.setImageResource(R.mipmap.img_account);
        accountIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        layoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        layoutParams.addRule(CENTER_VERTICAL, TRUE);
        layoutParams.addRule(ALIGN_PARENT_LEFT, TRUE);
        layoutParams.rightMargin = spacing/2;
        accountContainer.addView(accountIcon, layoutParams);

        TextView accountText = new TextView(activity);
        accountText.setId(27);
        accountText.setTextColor(MainActivity.translucentWhite);
        accountText.setTypeface(LIGHT.getTypeface(activity));
        accountText.setGravity(Gravity.CENTER);
        accountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustedTextSize);
        accountText.setText(R.string.btn_chname);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RIGHT_OF, accountIcon.getId());
        layoutParams.addRule(CENTER_VERTICAL, TRUE);
        accountContainer.addView(accountText, layoutParams);

        accountContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the name-change dialog, passing it this view.
                new ChangeNameDialog(activity, LeaderboardView.this).show();
            }
        });

        logoutContainer = new RelativeLayout(activity);
        logoutContainer.setId(35);
        layoutParams = new RelativeLayout.LayoutParams(controlSize, containerHeight);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        layoutParams.addRule(RIGHT_OF, accountContainer.getId());
        layoutParams.leftMargin = layoutParams.bottomMargin = spacing;
        addView(logoutContainer, layoutParams);

        ImageView logoutIcon = new ImageView(activity);
        logoutIcon.setId(36);
        logoutIcon.setImageResource(R.mipmap.img_logout);
        logoutIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        layoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        layoutParams.addRule(CENTER_VERTICAL, TRUE);
        layoutParams.addRule(ALIGN_PARENT_LEFT, TRUE);
        layoutParams.rightMargin = spacing/2;
        logoutContainer.addView(logoutIcon, layoutParams);

        TextView logoutText = new TextView(activity);
        logoutText.setId(37);
        logoutText.setTextColor(MainActivity.translucentWhite);
        logoutText.setTypeface(LIGHT.getTypeface(activity));
        logoutText.setGravity(Gravity.CENTER);
        logoutText.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustedTextSize);
        logoutText.setText(R.string.btn_logout);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RIGHT_OF, logoutIcon.getId());
        layoutParams.addRule(CENTER_VERTICAL, TRUE);
        logoutContainer.addView(logoutText, layoutParams);

        logoutContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Logging out asks for confirmation first. Nothing is cleared unless the user
                // picks yes.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.msg_logout);
                builder.setPositiveButton(
                        R.string.btn_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Yes clears the stored email and password before refresh, so
                                // refresh picks the screen from the emptied login state.
                                AppPrefs.setLoginEmail(activity, "");
                                AppPrefs.setLoginPassword(activity, "");
                                refresh();
                                dialog.cancel();
                            }
                        });
                builder.setNegativeButton(
                        R.string.btn_no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                // Not cancelable, so back presses and outside taps cannot dismiss it; only yes or
                // no close it.
                builder.setCancelable(false);

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // Both lists share these params and occupy the same area, between the tabs and the bottom
        // controls. showLeaderboard keeps exactly one of them visible according to localMode.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ABOVE, addFriendContainer.getId());
        layoutParams.addRule(RelativeLayout.BELOW, globalTab.getId());
        layoutParams.setMargins(0, TabPager.sideMargin, TabPager.sideMargin, TabPager.sideMargin);

        localList = new ListView(activity);
        localList.setId(50);
        // Dividers are removed so rows sit directly against each other.
        localList.setDivider(null);
        localList.setDividerHeight(0);
        localAdapter = new LeaderboardAdapter(true);
        localList.setAdapter(localAdapter);
        localList.setLayoutParams(layoutParams);

        globalList = new ListView(activity);
        globalList.setId(51);
        globalList.setDivider(null);
        globalList.setDividerHeight(0);
        globalAdapter = new LeaderboardAdapter(false);
        globalList.setAdapter(globalAdapter);
        globalList.setLayoutParams(layoutParams);

        addView(localList, layoutParams);
        addView(globalList, layoutParams);

    }

    /**
     * Switches to the leaderboard screen and requests fresh scores each time it runs. Every
     * refresh or tab click therefore sends a new request, and the selected list keeps its previous
     * rows until the reply arrives.
     */
    private void showLeaderboard(){

        titleView.setVisibility(GONE);
        messageView.setVisibility(GONE);
        loginButton.setVisibility(GONE);
        registerButton.setVisibility(GONE);
        localTab.setVisibility(VISIBLE);
        globalTab.setVisibility(VISIBLE);
        addFriendContainer.setVisibility(VISIBLE);
        accountContainer.setVisibility(VISIBLE);
        logoutContainer.setVisibility(VISIBLE);
        localList.setVisibility(localMode? VISIBLE: GONE);
        globalList.setVisibility(localMode? GONE: VISIBLE);
        loadScores();
        invalidate();

    }

    /**
     * Sets the message text again because showProfileMessage replaces it, and both screens share
     * messageView.
     */
    private void showLoginPrompt(){

        titleView.setVisibility(VISIBLE);
        messageView.setVisibility(VISIBLE);
        messageView.setText(R.string.tab_leaderboard_message);
        loginButton.setVisibility(VISIBLE);
        registerButton.setVisibility(VISIBLE);
        accountContainer.setVisibility(GONE);
        addFriendContainer.setVisibility(GONE);
        logoutContainer.setVisibility(GONE);
        localList.setVisibility(GONE);
        globalList.setVisibility(GONE);
        localTab.setVisibility(GONE);
        globalTab.setVisibility(GONE);
        invalidate();

    }

    /**
     * Shows only the title and the profile message. No scores are requested on this screen.
     */
    private void showProfileMessage(){

        titleView.setVisibility(VISIBLE);
        messageView.setVisibility(VISIBLE);
        messageView.setText(R.string.tab_leaderboard_profile_msg);
        loginButton.setVisibility(GONE);
        registerButton.setVisibility(GONE);
        accountContainer.setVisibility(GONE);
        addFriendContainer.setVisibility(GONE);
        logoutContainer.setVisibility(GONE);
        localList.setVisibility(GONE);
        globalList.setVisibility(GONE);
        localTab.setVisibility(GONE);
        globalTab.setVisibility(GONE);
        invalidate();

    }

    /**
     * Sends one asynchronous request for the current tab. The reply is applied in the callback,
     * not here.
     */
    private void loadScores(){

        String email = AppPrefs.getLoginEmail(activity);
        // Captures the tab at request time so the reply fills the list it was requested for, even
        // if the user switches tabs before it arrives.
        final boolean local = localMode;
        LeaderboardCallback callback = new LeaderboardCallback() {

            // Failure results and unreadable replies are ignored, and the list keeps its previous
            // contents.
            @Override
            public void onResult(ResultCode resultCode, String message) {

            }

            @Override
            public void onSuccess(String response) {

                try {
                    ArrayList<String> lines = new ArrayList<>();

                    // Entries are collected in a separate list and copied into the shared list
                    // only after every record has parsed, so an exception partway through leaves
                    // the shared list untouched.
                    ArrayList<ScoreEntry> scores = new ArrayList<>();

                    int lastRep = -1;

                    // A reply holds one record, or several separated by the next marker. Splitting
                    // drops trailing empty pieces, and pieces without a name tag are skipped
                    // below.
                    if (response.contains("<next>")){
                        String[] records = response.split("<next>");
                        for (String record : records){
                            lines.add(record);
                        }
                    } else {
                        lines.add(response);
                    }
                    int rank = 1;
                    for(String line : lines){

                        // Records without a name tag are skipped and do not affect the rank. The
                        // offsets 6 and 7 are the lengths of the opening name and score tags, so
                        // each substring starts just after its tag.
                        if (line.contains("<name>")){
                            String nameStart = line.substring(line.indexOf("<name>")+6);
                            String encodedName = nameStart.substring(0, nameStart.indexOf("</name>"));

                            // The name arrives Base64-encoded and is decoded into UTF-8 text.
                            byte[] nameBytes = Base64.decode(encodedName, Base64.DEFAULT);
                            String name = new String(nameBytes, "UTF-8");
                            String repStr = line.substring(line.indexOf("<score>")+7);
                            // The score is the integer between the score tags. A non-numeric value
                            // throws and abandons the whole reply.
                            int reps = Integer.parseInt(repStr.substring(0, repStr.indexOf("</score>")));

                            ScoreEntry entry = new ScoreEntry();
                            entry.score = reps;
                            entry.name = name;

                            // equal scores share the same rank
                            if (lastRep > reps){
                                rank++;
                            }
                            // The rank rises by one only when this score is below the previous
                            // one, giving dense ranks: scores 50, 50, 40, 35 get ranks 1, 1, 2, 3.
                            // lastRep starts at -1, so the first record keeps rank 1.
                            entry.rank = rank;

                            scores.add(entry);
                            // lastRep holds the previous parsed score, not the previous rank.
                            lastRep = reps;
                        }

                    }

                    (local? localScores : globalScores).clear();
                    (local? localScores : globalScores).addAll(scores);
                    (local? localAdapter : globalAdapter).notifyDataSetChanged();

                } catch (Exception ignored) { }

            }

        };
        // Local mode asks for the friend scores tied to the stored login email; global mode sends
        // no email.
        if (localMode) {
            LeaderboardApi.fetchFriendScores(activity, email, callback);
        } else {
            LeaderboardApi.fetchGlobalScores(activity, callback);
        }
    }


    /**
     * Chooses which of the three screens to show, and is called again after tab switches and
     * logout.
     */
    public void refresh(){

        // The profile check comes first, so a non-default profile shows the profile message even
        // when the user is logged in.
        if (!ProfileStore.getCurrent().isDefault()){
            showProfileMessage();
        } else {
            if (!AppPrefs.isLoggedIn(activity)) {
                showLoginPrompt();
            } else {
                showLeaderboard();
            }
        }

    }

}
