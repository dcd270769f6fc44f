/*
 * Names each consent choice the privacy dialogs offer, pairing a title and subtitle string
 * resource with a read and a write of the matching stored flag in AppPrefs. Both dialogs iterate
 * values(), so a new constant appears as a settings row and is set by the first-run buttons with
 * no other change.
 */
package app.gdpr;

import android.content.Context;

import com.belritor.jump.R;
import com.belritor.jump.application.AppPrefs;
import com.belritor.jump.ui.MainActivity;

enum ConsentOption {
	FIREBASE {
		@Override
		public int getTitleRes() {
			return R.string.gdpr_settings_firebase;
		}

		@Override
		public int getSubtitleRes() {
			return R.string.gdpr_settings_firebase_sub;
		}

		@Override
		public void setConsentGiven(MainActivity activity, boolean value) {
			AppPrefs.setFirebaseConsent(activity, value);
		}

		@Override
		public boolean isConsentGiven(Context context) {
			return AppPrefs.isFirebaseConsentGiven(context);
		}
	},

	ADMOB {
		@Override
		public int getTitleRes() {
			return R.string.gdpr_settings_admob;
		}

		@Override
		public int getSubtitleRes() {
			return R.string.gdpr_settings_admob_sub;
		}

		@Override
		public void setConsentGiven(MainActivity activity, boolean value) {
			AppPrefs.setAdmobConsent(activity, value);
		}

		@Override
		public boolean isConsentGiven(Context context) {
			return AppPrefs.isAdmobConsentGiven(context);
		}
	};
	
	public abstract int getTitleRes();
	public abstract int getSubtitleRes();
	/**
	 * Writes need a MainActivity while reads take any Context; the settings dialog passes the same
	 * activity to both.
	 */
	public abstract void setConsentGiven(MainActivity activity, boolean value);
	public abstract boolean isConsentGiven(Context context);
}
