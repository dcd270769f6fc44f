/*
 * A modal dialog for adding a friend to the leaderboard by login, with a row that shares an invite
 * text instead. The constructor builds the whole view tree through the inner layout class, which
 * also assigns the nameInput field that submitLogin later reads. Pressing OK runs submitLogin,
 * which checks the trimmed name locally and then hands it with the stored login to
 * LeaderboardApi.fetchFriends. Only that call's success path closes the dialog and refreshes the
 * LeaderboardView it was given; failures leave it open and show a toast.
 */
package com.belritor.jump.ui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritor.jump.R;
import com.belritor.jump.application.AppPrefs;
import com.belritor.jump.ui.font.FontWeight;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.workout.TabPager;

public class AddFriendDialog extends Dialog {
    /**
     * Kept both as the Dialog context and for toasts, strings, prefs and starting the share
     * chooser.
     */
    private MainActivity activity;
    /**
     * Assigned while the content layout is built in the constructor, so it is set before any
     * button can call submitLogin.
     */
    private EditText nameInput;
    /**
     * Told to refresh only after the server accepts the friend.
     */
    private LeaderboardView listener;

    /**
     * The content view is built here, once, so every size below is fixed from the screen width at
     * construction time.
     */
    public AddFriendDialog(MainActivity activity, LeaderboardView listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        // A window feature must be requested before content is set, so this has to come before
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        // Back and outside taps do nothing; the dialog closes only through Cancel, a successful
        // add or the share row.
        setCancelable(false);
        setContentView(new AddFriendLayout(this.activity));
    }

    /**
     * Validates the typed name and sends the add request; the dialog stays open until the callback
     * reports success.
     */
    private void submitLogin() {
        String login = AppPrefs.getLogin(activity);
        String nickname = nameInput.getText().toString().trim();
        // Trimming first means a name of only spaces, such as "   ", counts as empty here.
        if ("".equals(nickname)) {
            activity.showToast(R.string.msg_login_empty);
        } else if (login.equals(nickname)) {
            // the user's own login cannot be added
            activity.showToast(R.string.msg_login_invalid);
        } else {
            // Both outcomes only show feedback or close the dialog; nothing is stored locally by
            // this callback.
            LeaderboardCallback callback = new LeaderboardCallback() {
                @Override
                public void onResult(ResultCode result, String response) {
                    // A DATA result is shown as an invalid login, while any other code is treated
                    // as a connection problem.
                    if (result == ResultCode.DATA) {
                        activity.showToast(R.string.msg_login_invalid);
                    } else {
                        activity.showToast(R.string.msg_connection_error);
                    }
                }

                @Override
                public void onSuccess(String response) {
                    // The dialog is closed before the leaderboard reloads.
                    cancel();
                    listener.refresh();
                }
            };
            // Sends the user's own login together with the requested friend name.
            LeaderboardApi.fetchFriends(activity, login, nickname, callback);
        }
    }

    /**
     * Lays out, top to bottom, a title, a label, the name field, the share row and an OK/Cancel
     * row, each placed BELOW the one before it by id.
     */
    private class AddFriendLayout extends RelativeLayout {
        public AddFriendLayout(MainActivity activity) {
            super(activity);
            setBackgroundColor(MainActivity.backgroundColor);
            int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            String dialogTitle = activity.getResources().getString(R.string.btn_addfriend);
            // The fitted title size drives the other sizes: for a title size of 40px, the name
            // text is 36px, each row 80px high and the share icon 40px square.
            float titleSize = activity.fitTextSize(dialogTitle, TabPager.titleTextSize, screenWidth * 0.62F);
            float fontSize = titleSize * 0.9F;
            int rowHeight = (int)(titleSize * 2);
            int labelTextColor = MainActivity.translucentWhite;
            int iconSize = (int)(titleSize * 1);
            String loginLabelValue = activity.getString(R.string.tab_leaderboard_dlg_addfriend_login);
            String sendLinkLabelValue = activity.getString(R.string.tab_leaderboard_dlg_addfriend_sendlink);
            // Both labels use one size, fitted from whichever string has more characters into 45%
            // of the screen width, for example 486px on a 1080px screen.
            String longestText = loginLabelValue.length() > sendLinkLabelValue.length() ? loginLabelValue : sendLinkLabelValue;
            float sideBarSize = activity.fitTextSize(longestText, TabPager.titleTextSize, screenWidth * 0.45F);
            TextView titleText = new TextView(activity);
            // RelativeLayout BELOW rules look up siblings by id, so each view that is referenced
            // later needs an id before the rule is added.
            titleText.setId(1);
            titleText.setTextColor(MainActivity.highlightColor);
            titleText.setTypeface(FontWeight.LIGHT.getTypeface(activity));
            titleText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            titleText.setText(dialogTitle);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
            params.setMargins(0, 0, 0, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            addView(titleText, params);

            TextView loginLabel = new TextView(activity);
            loginLabel.setId(3);
            loginLabel.setTextColor(labelTextColor);
            loginLabel.setTypeface(FontWeight.LIGHT.getTypeface(activity));
            loginLabel.setGravity(Gravity.LEFT);
            loginLabel.setTextColor(labelTextColor);
            loginLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, sideBarSize);
            loginLabel.setText(R.string.tab_leaderboard_dlg_addfriend_login);
            RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            labelParams.addRule(RelativeLayout.BELOW, titleText.getId());
            int sideMargin = TabPager.sideMargin;
            // With a side margin of 32px the label gets 16px above and 8px below it, so it sits
            // close to the field it names.
            labelParams.setMargins(sideMargin, sideMargin / 2, sideMargin, sideMargin / 4);
            addView(loginLabel, labelParams);

            nameInput = new EditText(activity);
            nameInput.setId(4);
            nameInput.setSingleLine();
            nameInput.setMaxLines(1);
            // Input is capped at 16 characters.
            nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            nameInput.setTypeface(FontWeight.REGULAR.getTypeface(activity));
            nameInput.setGravity(Gravity.LEFT);
            nameInput.setBackgroundResource(R.drawable.texteditbg);
            nameInput.setTextColor(labelTextColor);
            nameInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            nameParams.addRule(RelativeLayout.BELOW, loginLabel.getId());
            nameParams.setMargins(TabPager.sideMargin, 0, TabPager.sideMargin, TabPager.sideMargin);
            addView(nameInput, nameParams);

            // Icon and label are grouped so the whole row is one click target.
            RelativeLayout shareLayout = new RelativeLayout(activity);
            shareLayout.setId(6);
            ImageView iconView = new ImageView(activity);
            iconView.setId(7);
            iconView.setScaleType(ImageView.ScaleType.FIT_XY);
            iconView.setImageResource(R.mipmap.btnshare);
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
            iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            shareLayout.addView(iconView, iconParams);
            TextView emailLabelText = new TextView(activity);
            emailLabelText.setId(8);
            emailLabelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sideBarSize);
            emailLabelText.setTextColor(labelTextColor);
            emailLabelText.setTypeface(FontWeight.LIGHT.getTypeface(activity));
            emailLabelText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            emailLabelText.setText(R.string.tab_leaderboard_dlg_addfriend_sendlink);
            RelativeLayout.LayoutParams sendLinkParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sendLinkParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
            sendLinkParams.setMargins(TabPager.sideMargin, 0, TabPager.sideMargin, 0);
            shareLayout.addView(emailLabelText, sendLinkParams);

            RelativeLayout.LayoutParams shareLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            shareLayoutParams.addRule(RelativeLayout.BELOW, nameInput.getId());
            shareLayoutParams.setMargins(TabPager.sideMargin, 0, TabPager.sideMargin, TabPager.sideMargin);
            addView(shareLayout, shareLayoutParams);
            // Shares an invite instead of adding a friend, so no server call is made on this path.
            shareLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before the chooser opens, so it is gone when the user
                    // returns.
                    cancel();
                    // The message is the invite title, the app name in quotes, the invite message,
                    // a colon and the user's own login, then a blank line and a store link built
                    // from this app's package name.
                    String emailBody = activity.getString(R.string.friend_invite_title) + " \"";
                    emailBody += activity.getString(R.string.app_name) + "\" ";
                    emailBody += activity.getString(R.string.friend_invite_message) + ": ";
                    emailBody += AppPrefs.getLogin(activity);
                    emailBody += "\n\nhttps://play.google.com/store/apps/details?id=" + activity.getPackageName();
                    String title = activity.getResources().getString(R.string.app_header_sharelink);
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
                    // A chooser lists every app that accepts plain-text sends, with the share
                    // header as its title.
                    activity.startActivity(Intent.createChooser(shareIntent, title));
                }
            });
            String btnOk = activity.getString(R.string.btn_ok);
            String btnCancel = activity.getString(R.string.btn_cancel);
            // The longer of the two captions, upper-cased, is used to size the text so both
            // buttons get the same font size.
            String btnString = (btnOk.length() > btnCancel.length() ? btnOk : btnCancel).toUpperCase();
            // Fits that caption into 20% of the screen width, for example 216px on a 1080px
            // screen, starting from the name field's text size.
            float btnFontSize = activity.fitTextSize(btnString, fontSize, screenWidth * 0.2F, FontWeight.REGULAR.getTypeface(activity));
            LinearLayout buttonLayout = new LinearLayout(activity);
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonLayoutParams.addRule(RelativeLayout.BELOW, shareLayout.getId());
            Button okButton = new Button(activity);
            okButton.setId(7);
            okButton.setPadding(0, 0, 0, 0);
            okButton.setBackgroundColor(MainActivity.backgroundColor);
            okButton.setTextColor(labelTextColor);
            okButton.setTypeface(FontWeight.LIGHT.getTypeface(activity));
            okButton.setText(R.string.btn_ok);
            okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnFontSize);
            okButton.setHeight(rowHeight);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitLogin();
                }
            });
            LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
            // Equal weights on two MATCH_PARENT children split the row into two equal halves.
            btnParams.weight = 0.5F;
            buttonLayout.addView(okButton, btnParams);
            Button cancelButton = new Button(activity);
            cancelButton.setId(8);
            cancelButton.setPadding(0, 0, 0, 0);
            cancelButton.setBackgroundColor(MainActivity.backgroundColor);
            cancelButton.setTextColor(labelTextColor);
            cancelButton.setTypeface(FontWeight.LIGHT.getTypeface(activity));
            cancelButton.setText(R.string.btn_cancel);
            cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnFontSize);
            cancelButton.setHeight(rowHeight);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancel();
                }
            });
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
            buttonParams.weight = 0.5F;
            buttonLayout.addView(cancelButton, buttonParams);
            // The row goes under the share row and its buttons are each rowHeight tall.
            addView(buttonLayout, buttonLayoutParams);
        }
    }
}
