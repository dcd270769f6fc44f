/*
 * Shows a title-less registration form that collects a login, password and display name, checks
 * them locally, and sends them through LeaderboardApi. The inner RegisterForm builds the view
 * tree, stores the three EditText fields into the outer dialog's fields, and wires OK to submit
 * and Cancel to cancel. A successful register call starts a second request, submitScore for the
 * same login. Only when that also succeeds does onRegistered close the dialog, save login and name
 * to AppPrefs, and ask the listener to refresh. Any failure along the way leaves the dialog open
 * and shows a toast.
 */
package com.belritor.jump.ui.dialog;

import android.app.Dialog;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritor.jump.R;
import com.belritor.jump.application.AppPrefs;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.font.FontWeight;
import com.belritor.jump.ui.workout.TabPager;

public class RegisterDialog extends Dialog {

    private MainActivity activity;
    /**
     * Receives refresh() only after registration and the follow-up score submission have both
     * succeeded.
     */
    private LeaderboardView listener;
    /**
     * The three inputs are assigned in RegisterForm's constructor, which runs from this dialog's
     * constructor, so they are set before submit can read them.
     */
    private EditText loginInput;
    private EditText passwordInput;
    private EditText nameInput;

    public RegisterDialog(MainActivity activity, LeaderboardView listener) {

        super(activity);
        this.activity = activity;
        this.listener = listener;

        // requestFeature has to run before setContentView below, because a window rejects feature
        // requests once content has been added.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().getAttributes().gravity = Gravity.CENTER;

        // Back presses and outside taps do not close the dialog; it closes only through the Cancel
        // button or through onRegistered after a successful registration.
        this.setCancelable(false);

        RegisterForm registerForm = new RegisterForm(this.activity);
        this.setContentView(registerForm);
    }

    /**
     * Reads the trimmed inputs and checks them in a fixed order: empty login, non-alphanumeric
     * login, empty password, empty name. Only the toast for the first failing check is shown. A
     * network request starts only when all checks pass, so an invalid form never reaches
     * LeaderboardApi. Because of trimming, a password made only of spaces counts as empty.
     */
    private void submit() {

        final String login = loginInput.getText().toString().trim();
        final String password = passwordInput.getText().toString().trim();
        final String name = nameInput.getText().toString().trim();

        if ("".equals(login))
            this.activity.showToast(R.string.msg_login_empty);

        else if (!isAlphanumeric(login))
            this.activity.showToast(R.string.msg_login_invalid2);

        else if ("".equals(password))
            this.activity.showToast(R.string.msg_password_empty);

        else if ("".equals(name))
            this.activity.showToast(R.string.msg_name_empty);

        else {
            // On success the flow continues with register(), which submits a score for the new
            // login; the dialog stays open until that second call also succeeds.
            LeaderboardCallback callback = new LeaderboardCallback() {

                @Override
                public void onSuccess(String response) {
                    register(login, name);
                }

                @Override
                public void onResult(LeaderboardCallback.ResultCode code, String data) {

                    // Defaults to the connection-error message. Only a DATA result is read as a
                    // rejection: a payload containing "Login" maps to the login-taken message, and
                    // any other payload maps to the name-taken message.
                    int msgId = R.string.msg_connection_error;

                    if (code == LeaderboardCallback.ResultCode.DATA)
                        msgId = data.contains("Login") ? R.string.msg_login_exist : R.string.msg_name_exist;

                    activity.showToast(msgId);
                }
            };

            LeaderboardApi.register(this.activity, login, password, name, callback);
        }
    }

    /**
     * Second step after a successful registration: sends submitScore for the login and, on
     * success, finishes through onRegistered. Any non-success result shows the connection-error
     * toast whatever its code. The dialog stays open, and pressing OK again repeats the whole flow
     * from the register request.
     */
    private void register(final String login, final String name) {
        LeaderboardCallback callback = new LeaderboardCallback() {

            @Override
            public void onSuccess(String response) {
                onRegistered(login, name);
            }

            @Override
            public void onResult(LeaderboardCallback.ResultCode code, String data) {
                activity.showToast(R.string.msg_connection_error);
            }
        };

        LeaderboardApi.submitScore(this.activity, login, callback);
    }

    /**
     * Accepts 1 to 16 characters, each an ASCII digit or Latin letter. For example, "Runner42"
     * passes, "run_42" fails on the underscore, and a 17-character string fails the length check
     * before the loop runs. Accented letters fail. The loop keeps scanning after a bad character,
     * but once result is false it stays false.
     */
    private boolean isAlphanumeric(String text) {

        if (text.length() == 0 || text.length() > 16)
            return false;

        boolean result = true;

        for (int i = 0; i < text.length(); i++) {

            char ch = text.charAt(i);

            result &= (ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z');
        }

        return result;
    }

    /**
     * Saves login and name before calling refresh, so the listener sees the stored values if it
     * reads them.
     */
    private void onRegistered(String login, String name) {
        this.cancel();

        AppPrefs.saveLogin(this.activity, login);
        AppPrefs.saveName(this.activity, name);

        this.listener.refresh();
    }

    /**
     * Builds the form as a vertical chain in which each view is placed BELOW the previous view's
     * id: title, login label and field, password label and field, name label and field, then a
     * button row. The ids set here serve only as anchors for these BELOW rules, so changing or
     * duplicating one would break the stacking.
     */
    private class RegisterForm extends RelativeLayout {

        public RegisterForm(MainActivity activity) {
            super(activity);

            RelativeLayout.LayoutParams lp;

            this.setBackgroundColor(MainActivity.backgroundColor);

            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;

            // title
            String title = activity.getResources().getString(R.string.tab_leaderboard_dlg_register_title);
            // The title size is fitted from the base title size into 62% of the screen width, and
            // the other sizes derive from it. For a fitted title of 40 px, inputs use 36 px and
            // the title and button rows are 80 px tall.
            float titleSize = activity.fitTextSize(title, TabPager.titleTextSize, screenWidth * 0.62f);
            float inputSize = titleSize * 0.9f;
            int rowHeight = (int) (titleSize * 2.0f);

            // The label size is fitted using only the login label text, within half the screen
            // width, and that one size is reused for the password and name labels.
            float labelSize = activity.fitTextSize(activity.getString(R.string.tab_leaderboard_dlg_register_login), TabPager.titleTextSize, screenWidth * 0.5f);

            TextView titleTv = new TextView(activity);
            titleTv.setId(0x01);
            titleTv.setTextColor(MainActivity.highlightColor);
            titleTv.setTypeface(FontWeight.LIGHT.getTypeface(activity));
            titleTv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            titleTv.setText(title);

            lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
            lp.setMargins(0, 0, 0, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            addView(titleTv, lp);

            // Login
            TextView loginLabel = new TextView(activity);
            loginLabel.setId(0x03);
            loginLabel.setTextColor(MainActivity.translucentWhite);
            loginLabel.setTypeface(FontWeight.LIGHT.getTypeface(activity));
            loginLabel.setGravity(Gravity.LEFT);
            loginLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
            loginLabel.setText(R.string.tab_leaderboard_dlg_register_login);

            lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.BELOW, titleTv.getId());
            // Each label gets a gap above and a quarter margin below, so it sits close to its own
            // field. The login label's top gap is half the side margin; the other labels use a
            // full margin.
            lp.setMargins(TabPager.sideMargin, TabPager.sideMargin / 2, TabPager.sideMargin, TabPager.sideMargin / 4);
            addView(loginLabel, lp);

            loginInput = new EditText(activity);
            loginInput.setId(0x04);
            loginInput.setSingleLine();
            loginInput.setMaxLines(1);
            // The 16-character cap matches the upper length that isAlphanumeric accepts.
            loginInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            loginInput.setTypeface(FontWeight.REGULAR.getTypeface(activity));
            loginInput.setGravity(Gravity.LEFT);
            loginInput.setBackgroundResource(R.drawable.texteditbg);
            loginInput.setTextColor(MainActivity.translucentWhite);
            loginInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputSize);

            lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.BELOW, loginLabel.getId());
            lp.setMargins(TabPager.sideMargin, 0, TabPager.sideMargin, 0);
            addView(loginInput, lp);

            // Password
            TextView passwordLabel = new TextView(activity);
            passwordLabel.setId(0x05);
            passwordLabel.setTextColor(MainActivity.translucentWhite);
            passwordLabel.setTypeface(FontWeight.LIGHT.getTypeface(activity));
            passwordLabel.setGravity(Gravity.LEFT);
            passwordLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
            passwordLabel.setText(R.string.tab_leaderboard_dlg_register_password);

            lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.BELOW, loginInput.getId());
            lp.setMargins(TabPager.sideMargin, TabPager.sideMargin, TabPager.sideMargin, TabPager.sideMargin / 4);
            addView(passwordLabel, lp);

            passwordInput = new EditText(activity);
            passwordInput.setId(0x06);
            passwordInput.setSingleLine();
            passwordInput.setMaxLines(1);
            // The password variation masks typed characters; this field is also capped at 16
            // characters.
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            passwordInput.setTypeface(FontWeight.REGULAR.getTypeface(activity));
            passwordInput.setGravity(Gravity.LEFT);
            passwordInput.setBackgroundResource(R.drawable.texteditbg);
            passwordInput.setTextColor(MainActivity.translucentWhite);
            passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputSize);

            lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.BELOW, passwordLabel.getId());
            lp.setMargins(TabPager.sideMargin, 0, TabPager.sideMargin, 0);
            addView(passwordInput, lp);

            // Display name
            TextView nameLabel = new TextView(activity);
            nameLabel.setId(0x07);
            nameLabel.setTextColor(MainActivity.translucentWhite);
            nameLabel.setTypeface(FontWeight.LIGHT.getTypeface(activity));
            nameLabel.setGravity(Gravity.LEFT);
            nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
            nameLabel.setText(R.string.tab_leaderboard_dlg_register_displayname);

            lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.BELOW, passwordInput.getId());
            lp.setMargins(TabPager.sideMargin, TabPager.sideMargin, TabPager.sideMargin, TabPager.sideMargin / 4);
            addView(nameLabel, lp);

            nameInput = new EditText(activity);
            nameInput.setId(0x08);
            nameInput.setSingleLine();
            nameInput.setMaxLines(1);
            nameInput.setTypeface(FontWeight.REGULAR.getTypeface(activity));
            nameInput.setGravity(Gravity.LEFT);
            // The display name allows up to 25 characters, and submit checks it only for being
            // non-empty after trimming.
            nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
            nameInput.setBackgroundResource(R.drawable.texteditbg);
            nameInput.setTextColor(MainActivity.translucentWhite);
            nameInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputSize);

            lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.BELOW, nameLabel.getId());
            lp.setMargins(TabPager.sideMargin, 0, TabPager.sideMargin, TabPager.sideMargin);
            addView(nameInput, lp);

            // Button
            String okString = activity.getString(R.string.btn_ok);
            String cancelString = activity.getString(R.string.btn_cancel);
            // Both buttons share one font size, fitted from the longer of the two labels in upper
            // case within 20% of the screen width. If the labels were "OK" and "Cancel", "CANCEL"
            // would be measured and its size applied to both buttons.
            String btnRef = okString.length() > cancelString.length() ? okString : cancelString;
            float btnFontSize = activity.fitTextSize(btnRef.toUpperCase(), inputSize, screenWidth * 0.2f, FontWeight.REGULAR.getTypeface(activity));

            LinearLayout buttonsLy = new LinearLayout(activity);
            buttonsLy.setOrientation(LinearLayout.HORIZONTAL);

            lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The button row is anchored below the name field; these params are built here and
            // used when the row is added at the end.
            lp.addRule(RelativeLayout.BELOW, nameInput.getId());

            // OK
            Button okBtn = new Button(activity);
            okBtn.setId(0x09);
            okBtn.setPadding(0, 0, 0, 0);
            okBtn.setBackgroundColor(MainActivity.backgroundColor);
            okBtn.setTextColor(MainActivity.translucentWhite);
            okBtn.setTypeface(FontWeight.LIGHT.getTypeface(activity));
            okBtn.setText(R.string.btn_ok);
            okBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnFontSize);
            okBtn.setHeight(rowHeight);
            okBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Validation and the network calls happen in submit; the dialog stays open
                    // until registration completes.
                    submit();
                }
            });

            LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
            // Both buttons use MATCH_PARENT width with equal 0.5 weights, which a horizontal
            // LinearLayout resolves to an even split of the row width.
            btnLp.weight = 0.5f;
            buttonsLy.addView(okBtn, btnLp);

            // Cancel
            Button cancelBtn = new Button(activity);
            cancelBtn.setId(0x0a);
            cancelBtn.setPadding(0, 0, 0, 0);
            cancelBtn.setBackgroundColor(MainActivity.backgroundColor);
            cancelBtn.setTextColor(MainActivity.translucentWhite);
            cancelBtn.setTypeface(FontWeight.LIGHT.getTypeface(activity));
            cancelBtn.setText(R.string.btn_cancel);
            cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnFontSize);
            cancelBtn.setHeight(rowHeight);
            cancelBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Calls the outer dialog's cancel(), the only user-driven way to close it,
                    // since the dialog is not cancelable by back press or outside touch.
                    cancel();
                }
            });

            btnLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
            btnLp.weight = 0.5f;
            buttonsLy.addView(cancelBtn, btnLp);

            addView(buttonsLy, lp);
        }
    }
}
