package app.billing;

import android.content.Context;

import com.belritor.jump.application.AppPrefs;

/**
 * The promo window of the purchase offer: it opens once, the first time the offer is shown, and
 * runs for 24 hours.
 */
public class PrefsHelper {
    /**
     * 24 hours in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long PROMO_MILLIS = 24L * 60 * 60 * 1000;
    private static final String PROMO_START = "promo_start";

    public static void initPrefs(Context context) {
        // Only the first call stores a start, so later calls never restart the window.
        if (!AppPrefs.prefs(context).contains(PROMO_START))
            AppPrefs.prefs(context).edit().putLong(PROMO_START, System.currentTimeMillis()).apply();
    }

    public static long getRemainingMillis(Context context) {
        long start = AppPrefs.prefs(context).getLong(PROMO_START, 0);
        // A start that was never stored reads as 0, and that counts as no time left.
        if (start == 0)
            return 0;
        // Clamped at 0 once the window has passed; started 23 hours ago leaves 3,600,000.
        return Math.max(0, start + PROMO_MILLIS - System.currentTimeMillis());
    }

    public static boolean isRated(Context context) {
        return AppPrefs.isAppRated(context);
    }
}
