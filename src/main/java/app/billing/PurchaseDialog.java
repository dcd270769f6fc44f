/*
 * Shows an upgrade dialog with three actions: buying premium through BuyTask, opening another
 * app's store page, and restoring purchases through RestoreTask. When PrefsHelper reports time
 * left on a promotion, a red banner with a live countdown replaces the plain title, and the buy
 * button targets the subscription product. The content view is built once in the constructor.
 * Showing the dialog starts a one-second timer that refreshes the countdown on the UI thread, and
 * dismissing it stops that timer, including a dismissal through cancel from any button.
 */
package app.billing;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritor.jump.R;
import com.belritor.jump.application.Analytics;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.font.FontWeight;
import com.belritor.jump.ui.workout.TabPager;

import java.util.Timer;
import java.util.TimerTask;

public class PurchaseDialog extends Dialog {

    private MainActivity activity;
    /**
     * Non-null only while the countdown runs; created in startCountdown and cleared when either
     * stopCountdown or the timer callback cancels it.
     */
    private Timer timer;
    /**
     * Set by buildPromoLayout, which must run before updateCountdown writes to it.
     */
    private TextView countdownView;

    /**
     * Builds the whole dialog body as a vertical stack chained with BELOW rules: banner or title,
     * then message, buy button, store button and restore button.
     */
    private class PurchaseContent extends RelativeLayout {

        public PurchaseContent(final MainActivity activity) {
            super(activity);
            // Prefs are initialised before the remaining promotion time is read; any positive
            // value counts as an active promotion.
            PrefsHelper.initPrefs(activity);
            final boolean promo = PrefsHelper.getRemainingMillis(activity) > 0;
            Analytics.logEvent(activity, "PURCHASE_DIALOG" + (promo ? "_PROMO" : ""));
            setBackgroundColor(MainActivity.backgroundColor);
            // The banner is always added but is shown only during a promotion. Building it also
            // creates countdownView, so the first countdown text is set here before the dialog
            // appears.
            RelativeLayout layout = buildPromoLayout();
            RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(ALIGN_PARENT_TOP);
            addView(layout, layoutParams);
            layout.setVisibility(promo ? VISIBLE : GONE);
            updateCountdown();

            int width = activity.getResources().getDisplayMetrics().widthPixels;
            String titleText = activity.getResources().getString(R.string.purchase_dlg_title);
            // The title text is fitted to 60% of the screen width, and the message uses 80% of
            // that size; for example, a 50 px title gives a 40 px message.
            float titleSize = activity.fitTextSize(titleText, TabPager.titleTextSize, width * 0.60F);
            final float messageSize = titleSize * 0.80F;
            String menuBuy = activity.getString(R.string.purchase_btn_buy);
            String menuRecovery = activity.getString(R.string.purchase_btn_recover);
            String menuTitan = activity.getString(R.string.purchase_btn_titan);
            // Picks the label with the most characters, with ties going to the later label. That
            // label is fitted uppercased into half the screen width, so all three buttons share
            // one text size.
            String buttonFit = menuBuy.length() > menuRecovery.length() ? menuBuy : menuRecovery;
            buttonFit = buttonFit.length() > menuTitan.length() ? buttonFit : menuTitan;
            final int buttonSize = (int) activity.fitTextSize(buttonFit.toUpperCase(), TabPager.sideMargin, width * 0.50F);
            // Padding is half the text size, and the store icon spans the text plus both paddings;
            // for example, buttonSize 41 gives padding 20 and an 81 px icon.
            final int buttonPadding = (int) (buttonSize * 0.5D);
            final int iconSize = buttonPadding * 2 + buttonSize;
            final TextView titleView = new TextView(activity);
            // Small numeric ids let the BELOW rules refer to sibling views; the banner and its
            // children use ids from 1001 up, so they do not clash.
            titleView.setId(1);
            titleView.setTextColor(MainActivity.highlightColor);
            titleView.setTypeface(FontWeight.REGULAR.getTypeface(activity));
            titleView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            titleView.setText(R.string.purchase_dlg_title);
            // The row height is twice the text size, and the bottom gravity places the text at the
            // bottom of that row.
            LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (2.0F * titleSize));
            titleParams.setMargins(0, 0, 0, 0);
            titleParams.addRule(ALIGN_PARENT_TOP);
            addView(titleView, titleParams);
            // During a promotion the banner takes the title's place at the top, so the title is
            // hidden.
            if (promo) {
                titleView.setVisibility(GONE);
            }
            final TextView message = new TextView(activity);
            message.setId(3);
            message.setTextColor(MainActivity.translucentWhite);
            message.setTypeface(FontWeight.REGULAR.getTypeface(activity));
            message.setGravity(Gravity.LEFT);
            message.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageSize);
            message.setText(R.string.purchase_dlg_message);
            LayoutParams messageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Anchors the message under whichever header is visible.
            messageParams.addRule(BELOW, promo ? layout.getId() : titleView.getId());
            messageParams.setMargins(TabPager.sideMargin, TabPager.sideMargin, TabPager.sideMargin, TabPager.sideMargin);
            addView(message, messageParams);
            RelativeLayout proLayout = new RelativeLayout(activity);
            proLayout.setBackgroundResource(R.drawable.btnpro2);
            proLayout.setId(4);
            LayoutParams proParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // A bottom margin of three quarters of sideMargin spaces the buttons; the last button
            // uses the full margin to close the stack.
            proParams.setMargins(TabPager.sideMargin, 0, TabPager.sideMargin, (int) (TabPager.sideMargin * 0.75));
            proParams.addRule(BELOW, message.getId());
            addView(proLayout, proParams);
            TextView textPro = new TextView(activity);
            textPro.setId(41);
            textPro.setTypeface(FontWeight.BOLD.getTypeface(activity));
            textPro.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            textPro.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize);
            textPro.setText(R.string.purchase_btn_buy);
            textPro.setAllCaps(true);
            textPro.setPadding(buttonSize, buttonPadding, buttonSize, buttonPadding);
            LayoutParams textProParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            proLayout.addView(textPro, textProParams);
            proLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Analytics.logEvent(activity, "PURCHASE_PRO_CLICK");
                    // The promo flag doubles as BuyTask's subscription flag, so the subscription
                    // product is bought during a promotion and the in-app product otherwise.
                    // cancel then dismisses the dialog, which also stops the countdown.
                    new BuyTask(activity, promo).execute();
                    PurchaseDialog.this.cancel();
                }
            });
            RelativeLayout titanLayout = new RelativeLayout(activity);
            // Uses the rounded, outlined drawable from createBackground instead of a drawable
            // resource.
            titanLayout.setBackground(createBackground());
            titanLayout.setId(5);
            LayoutParams titanParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            titanParams.setMargins(TabPager.sideMargin, 0, TabPager.sideMargin, (int) (TabPager.sideMargin * 0.75));
            titanParams.addRule(BELOW, proLayout.getId());
            addView(titanLayout, titanParams);
            ImageView titanIcon = new ImageView(activity);
            titanIcon.setId(51);
            titanIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            titanIcon.setImageResource(R.mipmap.btn_titan);
            // A square icon, iconSize on each side, pinned to the left and centred vertically in
            // the button row.
            LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
            iconParams.addRule(ALIGN_PARENT_LEFT);
            iconParams.addRule(CENTER_VERTICAL);
            titanLayout.addView(titanIcon, iconParams);
            TextView titanText = new TextView(activity);
            titanText.setId(52);
            titanText.setTypeface(FontWeight.BOLD.getTypeface(activity));
            titanText.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            titanText.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize);
            titanText.setText(R.string.purchase_btn_titan);
            titanText.setAllCaps(true);
            titanText.setPadding(buttonSize, buttonPadding, buttonSize, buttonPadding);
            LayoutParams textTitanParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            titanLayout.addView(titanText, textTitanParams);
            titanLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Opens the store app's page first; if no activity can handle that URI,
                        // the web page for the same app is opened instead.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.belritor.titan")));
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.belritor.titan")));
                    }
                    // The click is logged and the dialog closed after the store page has been
                    // requested.
                    Analytics.logEvent(activity, "PURCHASE_TITAN_CLICK");
                    PurchaseDialog.this.cancel();
                }
            });
            RelativeLayout recoverLayout = new RelativeLayout(activity);
            recoverLayout.setBackgroundResource(R.drawable.btngdprno);
            recoverLayout.setId(7);
            LayoutParams recoverParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            recoverParams.setMargins(TabPager.sideMargin, 0, TabPager.sideMargin, TabPager.sideMargin);
            recoverParams.addRule(BELOW, titanLayout.getId());
            addView(recoverLayout, recoverParams);
            TextView textRecover = new TextView(activity);
            textRecover.setId(71);
            textRecover.setTypeface(FontWeight.BOLD.getTypeface(activity));
            textRecover.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            textRecover.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize);
            textRecover.setText(R.string.purchase_btn_recover);
            textRecover.setAllCaps(true);
            textRecover.setPadding(buttonSize, buttonPadding, buttonSize, buttonPadding);
            LayoutParams textRecoverParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            recoverLayout.addView(textRecover, textRecoverParams);
            recoverLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Restore is offered whether or not a promotion is active; it only queries
                    // ownership and never starts a purchase.
                    new RestoreTask(activity).execute();
                    PurchaseDialog.this.cancel();
                }
            });
        }
    }

    public PurchaseDialog(MainActivity mainActivity) {
        super(mainActivity);
        this.activity = mainActivity;
        // The no-title feature is requested before setContentView, since Android accepts window
        // features only until content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCancelable(true);
        // The content builds its views against this.activity, so the field must be assigned first.
        setContentView(new PurchaseContent(this.activity));
        // The countdown runs only while the dialog is on screen: it is started on show and stopped
        // on dismiss.
        setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {
                PurchaseDialog.this.startCountdown();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                PurchaseDialog.this.stopCountdown();
            }
        });
    }

    /**
     * Builds the promotion banner: title, countdown and message stacked in a translucent red box.
     */
    private RelativeLayout buildPromoLayout() {
        RelativeLayout layout = new RelativeLayout(this.activity);
        layout.setId(1001);
        layout.setBackgroundColor(Color.argb(175, 240, 40, 40));
        int height = this.activity.getResources().getDisplayMetrics().heightPixels;
        int width = this.activity.getResources().getDisplayMetrics().widthPixels;
        String string = this.activity.getString(R.string.promo_title);
        // Both texts are fitted using 3.3% of the screen height as the size argument, with the
        // title limited to 55% of the width and the message to 65%.
        float promoTitleSize = this.activity.fitTextSize(string, height * 0.033F, width * 0.55F, FontWeight.BOLD.getTypeface(this.activity));
        float promoMsgSize = this.activity.fitTextSize(this.activity.getString(R.string.promo_msg), height * 0.033F, width * 0.65F, FontWeight.BOLD.getTypeface(this.activity));
        // The countdown is sized against the sample reading 23:59:59, starting from two and a half
        // times the title size.
        float countdownSize = this.activity.fitTextSize("23:59:59", promoTitleSize * 2.5F, width * 0.65F, FontWeight.BOLD.getTypeface(this.activity));
        // Title and message rows get a fixed height of 1.5 times the title size, so a 40 px title
        // gives 60 px rows; the countdown row wraps its text.
        int layoutHeight = (int) (promoTitleSize * 1.5D);
        TextView promoTitle = new TextView(this.activity);
        promoTitle.setId(1002);
        promoTitle.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        promoTitle.setTextColor(Color.WHITE);
        promoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, promoTitleSize);
        promoTitle.setTypeface(FontWeight.BOLD.getTypeface(this.activity));
        promoTitle.setText(R.string.promo_title);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, layoutHeight);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layout.addView(promoTitle, titleParams);
        // Assigned to the field so that updateCountdown and the timer can refresh it later.
        this.countdownView = new TextView(this.activity);
        this.countdownView.setId(1003);
        this.countdownView.setGravity(Gravity.CENTER);
        this.countdownView.setTextColor(Color.WHITE);
        this.countdownView.setTextSize(TypedValue.COMPLEX_UNIT_PX, countdownSize);
        this.countdownView.setTypeface(FontWeight.BOLD.getTypeface(this.activity));
        this.countdownView.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams countdownParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        countdownParams.addRule(RelativeLayout.BELOW, promoTitle.getId());
        countdownParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layout.addView(this.countdownView, countdownParams);
        TextView promoMsg = new TextView(this.activity);
        promoMsg.setId(1004);
        promoMsg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        promoMsg.setTextColor(Color.WHITE);
        promoMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, promoMsgSize);
        promoMsg.setText(R.string.promo_msg);
        promoMsg.setTypeface(FontWeight.BOLD.getTypeface(this.activity));
        RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, layoutHeight);
        messageParams.addRule(RelativeLayout.BELOW, this.countdownView.getId());
        messageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layout.addView(promoMsg, messageParams);
        return layout;
    }

    private void updateCountdown() {
        // Splits the remaining milliseconds into hours, minutes and seconds by integer division,
        // dropping any leftover milliseconds.
        long remaining = PrefsHelper.getRemainingMillis(this.activity);
        long hours = remaining / 3600000L;
        remaining -= hours * 3600000L;
        long minutes = remaining / 60000L;
        remaining -= minutes * 60000L;
        long seconds = remaining / 1000L;
        // Minutes and seconds are zero-padded to two digits but hours are not; for example,
        // 3,723,500 ms gives 1 h, 2 min and 3 s, shown as 1:02:03.
        String time = String.valueOf(hours) + ":" + (minutes >= 10 ? String.valueOf(minutes) : "0" + minutes) + ":" + (seconds >= 10 ? String.valueOf(seconds) : "0" + seconds);
        this.countdownView.setText(time);
    }

    private Drawable createBackground() {
        // The stroke is 2 dp but at least 1 px, and the corner radius is 6 dp; at density 1.5 that
        // gives a 3 px stroke and 9 px corners.
        float density = this.activity.getResources().getDisplayMetrics().density;
        int stroke = (int) Math.max(1.0F, 2.0F * density);
        int color = MainActivity.highlightColor;
        // The outline reuses the highlight colour at alpha 150 of 255, over a black fill.
        int strokeColor = Color.argb(150, Color.red(color), Color.green(color), Color.blue(color));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(6.0F * density);
        drawable.setStroke(stroke, strokeColor);
        drawable.setColor(Color.BLACK);

        return drawable;
    }

    private void startCountdown() {
        // Returns without starting a timer when the remaining time is exactly zero.
        if (PrefsHelper.getRemainingMillis(this.activity) == 0) {
            return;
        }
        this.timer = new Timer();
        // The timer fires at once and then every 1000 ms on its own thread, so each tick posts its
        // work to the UI thread before touching views.
        this.timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                PurchaseDialog.this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        long remaining = PrefsHelper.getRemainingMillis(PurchaseDialog.this.activity);
                        // When the time reaches zero, the timer cancels itself and the field is
                        // cleared, so a later stopCountdown does nothing. The last displayed value
                        // is left on screen.
                        if (remaining == 0) {
                            PurchaseDialog.this.timer.cancel();
                            PurchaseDialog.this.timer = null;
                            return;
                        }
                        PurchaseDialog.this.updateCountdown();
                    }
                });
            }
        }, 0, 1000);

    }

    /**
     * Does nothing when no timer is running, for example when startCountdown returned early or the
     * countdown already ended.
     */
    private void stopCountdown() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }
}
