/*
 * A modal sign-in dialog for the leaderboard that checks credentials with the server and saves the
 * account locally. Pressing OK runs submitCredentials, which validates the two fields and calls
 * LeaderboardApi.login. On success the nickname is taken from the response and verifyAccount makes
 * a second call, LeaderboardApi.submitScore. Only when that also succeeds does saveAccount close
 * the dialog, store the login and nickname in AppPrefs and refresh the LeaderboardView, so a
 * failure at either step leaves the stored account unchanged.
 */
package com.belritor.jump.ui.dialog;

import android.app.Dialog;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritor.jump.R;
import com.belritor.jump.application.AppPrefs;
import com.belritor.jump.ui.font.FontWeight;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.workout.TabPager;

public class LoginDialog extends Dialog {
    private MainActivity activity;
    /**
     * Both input fields are assigned while the layout is built in the constructor.
     */
    private EditText loginInput;
    private EditText passwordInput;
    /**
     * Told to refresh after the new account has been saved.
     */
    private LeaderboardView listener;

    public LoginDialog(MainActivity activity, LeaderboardView listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        // The window feature has to be requested before setContentView adds content.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        // Back and outside taps do nothing; only Cancel or a completed sign-in closes the dialog.
        setCancelable(false);
        setContentView(new LoginLayout(this.activity));
    }

    /**
     * Both values are trimmed, so an all-space login or password is rejected locally with its own
     * toast.
     */
    private void submitCredentials() {
        final String login = loginInput.getText().toString().trim();
        final String password = passwordInput.getText().toString().trim();
        if ("".equals(login)) {
            activity.showToast(R.string.msg_login_empty);
        } else if ("".equals(password)) {
            activity.showToast(R.string.msg_password_empty);
        } else {
            // A DATA result means the server rejected the credentials; any other code is shown as
            // a connection error.
            LeaderboardCallback callback = new LeaderboardCallback() {
                @Override
                public void onResult(ResultCode result, String response) {
                    if (result == ResultCode.DATA) {
                        activity.showToast(R.string.msg_invalid_credentials);
                    } else {
                        activity.showToast(R.string.msg_connection_error);
                    }
                }

                @Override
                public void onSuccess(String response) {
                    // the response carries the Base64-encoded nickname inside <name>...</name>
                    String raw = response.substring(response.indexOf("<name>") + 6, response.indexOf("</name>"));
                    // If decoding fails, the empty string stays and is passed on as the nickname.
                    String nickname = "";
                    try {
                        // The decoded bytes are read as UTF-8.
                        byte[] bytes = Base64.decode(raw, Base64.DEFAULT);
                        nickname = new String(bytes, "UTF-8");
                    } catch (Exception e) {
                    }
                    // The login is only saved once this second call succeeds.
                    verifyAccount(login, nickname);
                }
            };
            // The password is sent trimmed, just as it was checked.
            LeaderboardApi.login(activity, login, password, callback);
        }
    }

    /**
     * Makes a submitScore call for the login and saves the account only if it succeeds.
     */
    private void verifyAccount(final String login, final String nickname) {
        LeaderboardCallback callback = new LeaderboardCallback() {
            @Override
            public void onSuccess(String s) {
                saveAccount(login, nickname);
            }

            @Override
            public void onResult(ResultCode rc, String s) {
                // Every failure code gives the same connection error here, and the dialog stays
                // open so OK can be pressed again.
                activity.showToast(R.string.msg_connection_error);
            }
        };
        LeaderboardApi.submitScore(activity, login, callback);
    }

    /**
     * The dialog is closed first, then both values are written before refresh, so the leaderboard
     * reloads with the new login and nickname.
     */
    private void saveAccount(String login, String nickname) {
        cancel();
        AppPrefs.saveLogin(activity, login);
        AppPrefs.saveName(activity, nickname);
        listener.refresh();
    }

    /**
     * Lays out a title, the login field, the password field and an OK/Cancel row, each placed
     * BELOW the previous view by id.
     */
    private class LoginLayout extends RelativeLayout {
        public LoginLayout(MainActivity activity) {
            super(activity);
            setBackgroundColor(MainActivity.backgroundColor);
            int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            String title = activity.getResources().getString(R.string.tab_leaderboard_dlg_login_title);
            // The title is fitted into 62% of the screen width; for a 40px result, the fields use
            // 36px text and the title and buttons are 80px high.
            float labelFontSize = activity.fitTextSize(title, TabPager.titleTextSize, screenWidth * 0.62F);
            float fontSize = labelFontSize * 0.9F;
            int rowHeight = (int)(labelFontSize * 2);
            int btnHeight = rowHeight;
            int backgroundColor = MainActivity.backgroundColor;
            TextView titleText = new TextView(activity);
            titleText.setId(1);
            titleText.setTextColor(MainActivity.highlightColor);
            titleText.setTypeface(FontWeight.LIGHT.getTypeface(activity));
            titleText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelFontSize);
            titleText.setText(title);
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
            titleParams.setMargins(0, 0, 0, 0);
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            addView(titleText, titleParams);
            loginInput = new EditText(activity);
            loginInput.setId(3);
            loginInput.setSingleLine();
            loginInput.setMaxLines(1);
            loginInput.setTextColor(MainActivity.translucentWhite);
            loginInput.setTypeface(FontWeight.REGULAR.getTypeface(activity));
            loginInput.setGravity(Gravity.LEFT);
            loginInput.setBackgroundResource(R.drawable.texteditbg);
            loginInput.setTextColor(MainActivity.translucentWhite);
            loginInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            loginInput.setHint(R.string.tab_leaderboard_dlg_login_hint_login);
            // Both fields cap input at 16 characters.
            loginInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            RelativeLayout.LayoutParams loginParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            loginParams.addRule(RelativeLayout.BELOW, titleText.getId());
            int sideMargin = TabPager.sideMargin;
            loginParams.setMargins(sideMargin, sideMargin, sideMargin, 0);
            addView(loginInput, loginParams);
            passwordInput = new EditText(activity);
            passwordInput.setId(6);
            passwordInput.setSingleLine();
            passwordInput.setMaxLines(1);
            // The text class is combined with the password variation so the typed characters are
            // masked.
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            passwordInput.setTextColor(MainActivity.translucentWhite);
            passwordInput.setTypeface(FontWeight.REGULAR.getTypeface(activity));
            passwordInput.setGravity(Gravity.LEFT);
            passwordInput.setBackgroundResource(R.drawable.texteditbg);
            passwordInput.setTextColor(MainActivity.translucentWhite);
            passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            passwordInput.setHint(R.string.tab_leaderboard_dlg_login_hint_password);
            passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            RelativeLayout.LayoutParams passwordParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            passwordParams.addRule(RelativeLayout.BELOW, loginInput.getId());
            passwordParams.setMargins(TabPager.sideMargin, TabPager.sideMargin, TabPager.sideMargin, TabPager.sideMargin);
            addView(passwordInput, passwordParams);
            String btnOk = activity.getString(R.string.btn_ok);
            String btnCancel = activity.getString(R.string.btn_cancel);
            // The longer caption, upper-cased, is fitted into 20% of the screen width so both
            // buttons share one font size.
            String btnString = (btnOk.length() > btnCancel.length() ? btnOk : btnCancel).toUpperCase();
            float btnFontSize = activity.fitTextSize(btnString, fontSize, screenWidth * 0.2F, FontWeight.REGULAR.getTypeface(activity));
            LinearLayout buttonLayout = new LinearLayout(activity);
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The OK/Cancel row goes directly under the password field.
            buttonLayoutParams.addRule(RelativeLayout.BELOW, passwordInput.getId());
            Button okButton = new Button(activity);
            okButton.setId(4);
            okButton.setPadding(0, 0, 0, 0);
            okButton.setBackgroundColor(MainActivity.backgroundColor);
            okButton.setTextColor(MainActivity.translucentWhite);
            okButton.setTypeface(FontWeight.LIGHT.getTypeface(activity));
            okButton.setText(R.string.btn_ok);
            okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnFontSize);
            okButton.setHeight(btnHeight);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitCredentials();
                }
            });
            LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, btnHeight);
            // With equal weights the two buttons split the row into two equal halves.
            okParams.weight = 0.5F;
            buttonLayout.addView(okButton, okParams);
            Button cancelButton = new Button(activity);
            cancelButton.setId(5);
            cancelButton.setPadding(0, 0, 0, 0);
            cancelButton.setBackgroundColor(backgroundColor);
            cancelButton.setTextColor(MainActivity.translucentWhite);
            cancelButton.setTypeface(FontWeight.LIGHT.getTypeface(activity));
            cancelButton.setText(R.string.btn_cancel);
            cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnFontSize);
            cancelButton.setHeight(btnHeight);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancel();
                }
            });
            LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, btnHeight);
            cancelParams.weight = 0.5F;
            buttonLayout.addView(cancelButton, cancelParams);
            addView(buttonLayout, buttonLayoutParams);
        }
    }
}
