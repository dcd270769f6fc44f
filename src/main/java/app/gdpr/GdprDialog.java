/*
 * Shows a non-cancelable first-run consent dialog: a message, a yes and a no button, a
 * do-not-track note and an underlined policy link, stacked top to bottom by RelativeLayout BELOW
 * rules. Either button turns personalized ads off, writes one value to every ConsentOption (true
 * for yes, false for no) and closes the dialog. The link opens a policy page in an external
 * viewer. Body text scales with screen height, and one label size is fitted to the longer button
 * label so both buttons match.
 */
package app.gdpr;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritor.jump.R;
import com.belritor.jump.application.AppPrefs;
import com.belritor.jump.application.PowerApp;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.font.FontWeight;
import com.belritor.jump.ui.workout.TabPager;

public class GdprDialog extends Dialog{

	private MainActivity activity;
	public GdprDialog(MainActivity activity){
		super(activity);
		this.activity = activity;
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		// Back presses and outside taps do not close it, so the user leaves through one of the two
		// buttons.
		setCancelable(false);
		setContentView(new GdprContent(this.activity));
	}

	private class GdprContent extends RelativeLayout{
		public GdprContent(final MainActivity activity){
			super(activity);
			setBackgroundColor(MainActivity.backgroundColor);
			int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
			// Body text scales with screen height: 1920 pixels give 40.32-pixel text.
			float bodyTextSize = activity.getResources().getDisplayMetrics().heightPixels * 0.0210f;

			String yesLabel = activity.getString(R.string.gdpr_dialog_btn_yes);
			String noLabel = activity.getString(R.string.gdpr_dialog_btn_no);
			// Ties go to the no label; the label is upper-cased because both buttons use
			// setAllCaps(true), so the size is fitted to the text as it will be drawn.
			String longerLabel = (yesLabel.length() > noLabel.length() ? yesLabel : noLabel).toUpperCase();

			float buttonTextSize = activity.fitTextSize(longerLabel, TabPager.titleTextSize, screenWidth * 0.5f);
			// Padding follows the one fitted size, so a 40-pixel label gets 30 pixels above and
			// below and 40 at each side on both buttons.
			int buttonTextPaddingVertical = (int)(buttonTextSize * 0.75d);
			int buttonTextPaddingHorizontal = (int)buttonTextSize;

			TextView messageView = new TextView(activity);
			// Ids 3 to 7 let each child sit BELOW the one before it; each must stay distinct for
			// those rules to find the right view.
			messageView.setId(3);
			messageView.setTextColor(MainActivity.translucentWhite);
			messageView.setTypeface(FontWeight.REGULAR.getTypeface(activity));
			messageView.setGravity(Gravity.LEFT);
			messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyTextSize);
			messageView.setText(R.string.gdpr_dialog_message);
			RelativeLayout.LayoutParams messageViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			messageViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			messageViewParams.setMargins(TabPager.sideMargin, TabPager.sideMargin, TabPager.sideMargin, TabPager.sideMargin);
			addView(messageView, messageViewParams);

			RelativeLayout yesBtn = new RelativeLayout(activity);
			yesBtn.setBackgroundResource(R.drawable.btngdpryes);
			yesBtn.setId(4);
			RelativeLayout.LayoutParams yesBtnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The yes button's bottom margin is three quarters of sideMargin and the no button has
			// no top margin, so with a 40-pixel margin the buttons sit 30 pixels apart.
			yesBtnParams.setMargins(TabPager.sideMargin, 0, TabPager.sideMargin, (int)(TabPager.sideMargin * 0.75d));
			yesBtnParams.addRule(RelativeLayout.BELOW, messageView.getId());
			addView(yesBtn, yesBtnParams);

			TextView yesBtnTxtView = new TextView(activity);
			yesBtnTxtView.setId(41);
			yesBtnTxtView.setTypeface(FontWeight.BOLD.getTypeface(activity));
			yesBtnTxtView.setGravity(Gravity.CENTER);
			yesBtnTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
			yesBtnTxtView.setText(R.string.gdpr_dialog_btn_yes);
			yesBtnTxtView.setAllCaps(true);
			yesBtnTxtView.setPadding(buttonTextPaddingHorizontal, buttonTextPaddingVertical, buttonTextPaddingHorizontal, buttonTextPaddingVertical);
			RelativeLayout.LayoutParams yesBtnTxtViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			yesBtn.addView(yesBtnTxtView, yesBtnTxtViewParams);

			yesBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Personalized ads are switched off on both paths; only the value written to
					// the consent flags differs between yes and no.
					AppPrefs.setAdsPersonalized(activity, false);
					for(ConsentOption option : ConsentOption.values()){
						option.setConsentGiven(activity, true);
					}
					// cancel() runs any cancel listener on this dialog as well as dismissing it.
					cancel();
				}
			});

			RelativeLayout noBtn = new RelativeLayout(activity);
			noBtn.setBackgroundResource(R.drawable.btngdprno);
			noBtn.setId(5);
			RelativeLayout.LayoutParams noBtnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			noBtnParams.setMargins(TabPager.sideMargin, 0, TabPager.sideMargin, TabPager.sideMargin);
			noBtnParams.addRule(RelativeLayout.BELOW, yesBtn.getId());
			addView(noBtn, noBtnParams);

			TextView noBtnTxtView = new TextView(activity);
			noBtnTxtView.setId(51);
			noBtnTxtView.setTypeface(FontWeight.BOLD.getTypeface(activity));
			noBtnTxtView.setGravity(Gravity.CENTER);
			noBtnTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
			noBtnTxtView.setText(R.string.gdpr_dialog_btn_no);
			noBtnTxtView.setAllCaps(true);
			noBtnTxtView.setPadding(buttonTextPaddingHorizontal, buttonTextPaddingVertical, buttonTextPaddingHorizontal, buttonTextPaddingVertical);
			RelativeLayout.LayoutParams noBtnTxtViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			noBtn.addView(noBtnTxtView, noBtnTxtViewParams);

			noBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					AppPrefs.setAdsPersonalized(activity, false);
					for(ConsentOption option : ConsentOption.values()){
						// Writes false to every option, so after either button all options hold
						// the same value; the settings dialog is where they can differ.
						option.setConsentGiven(activity, false);
					}
					cancel();
				}
			});

			TextView doNotTrackView = new TextView(activity);
			doNotTrackView.setId(6);
			doNotTrackView.setTextColor(MainActivity.translucentWhite);
			doNotTrackView.setTypeface(FontWeight.REGULAR.getTypeface(activity));
			doNotTrackView.setGravity(Gravity.LEFT);
			doNotTrackView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyTextSize);
			doNotTrackView.setText(R.string.gdpr_dialog_donot_track);
			RelativeLayout.LayoutParams doNotTrackViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			doNotTrackViewParams.addRule(RelativeLayout.BELOW, noBtn.getId());
			doNotTrackViewParams.setMargins(TabPager.sideMargin, 0, TabPager.sideMargin, TabPager.sideMargin);
			addView(doNotTrackView, doNotTrackViewParams);

			TextView policyView = new TextView(activity);
			policyView.setId(7);
			policyView.setTextColor(MainActivity.translucentWhite);
			policyView.setTypeface(FontWeight.REGULAR.getTypeface(activity));
			policyView.setGravity(Gravity.LEFT);
			// Link text is 20% larger and truncated to whole pixels: 40.32 becomes 48.384, then
			// 48.
			policyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(bodyTextSize * 1.20d));
			policyView.setText(R.string.gdpr_dialog_policy);
			// Replaces the translucentWhite set above, so the link is drawn in blue.
			policyView.setTextColor(Color.rgb(61, 117, 207));
			// ORs in the underline flag so the paint flags already on the view stay set.
			policyView.setPaintFlags(policyView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			policyView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Joined by plain concatenation to getBaseUrl(); ACTION_VIEW hands the URI to
					// whatever app the system resolves for it, and the dialog stays open.
					String url = PowerApp.getBaseUrl() + "/policy/jumps_policy.html";
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					activity.startActivity(i);
				}
			});
			RelativeLayout.LayoutParams policyViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			policyViewParams.addRule(RelativeLayout.BELOW, doNotTrackView.getId());
			policyViewParams.setMargins(TabPager.sideMargin, 0, TabPager.sideMargin, TabPager.sideMargin);
			addView(policyView, policyViewParams);
		}
	}
}
