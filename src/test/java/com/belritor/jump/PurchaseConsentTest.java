/*
 * Tests the purchase offer, billing results, the consent dialogs and the rate prompt. Offers are
 * opened from the header badge. A purchase succeeds only after BillingClient.addOwnedPurchase has
 * put the matching SKU in the store. Consent answers are checked in the stored prefs and, after a
 * destroy-and-start cycle, in Firebase Analytics and the ads ConsentInformation status. The rate
 * tests reach the prompt by pressing back right after start.
 */
package com.belritor.jump;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.billing.BillingClient;
import app.billing.ProductIds;
import app.billing.PurchaseDialog;
import app.gdpr.ConsentSettingsDialog;
import app.gdpr.GdprDialog;

import com.belritor.jump.application.AppPrefs;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PurchaseConsentTest extends AppHarness {
    private View badge() {
        return ((ViewGroup) activity.findViewById(100).getParent()).getChildAt(2);
    }

    /**
     * The badge on the home header opens the purchase offer dialog once a profile is chosen.
     */
    private PurchaseDialog openOfferFromBadge() {
        start();
        continueWithProfile();
        badge().performClick();
        idle();
        return (PurchaseDialog) dialog();
    }

    @Test
    public void offerShowsThePromoCountdownOnlyWhileItRunsAndLinksToTitan() {
        PurchaseDialog offer = openOfferFromBadge();
        assertEquals(View.VISIBLE, offer.findViewById(1001).getVisibility());
        String countdown = ((TextView) offer.findViewById(1003)).getText().toString();
        // A fresh promo must show 23 or 24 in the hours field, so the countdown starts from about
        // a day.
        assertTrue(countdown, countdown.matches("2[34]:[0-5][0-9]:[0-5][0-9]"));
        // View 5 opens the store page of the other app through a market URI and closes the offer.
        offer.findViewById(5).performClick();
        assertEquals(Uri.parse("market://details?id=com.belritor.titan"), shadowOf(activity).getNextStartedActivity().getData());
        assertFalse(offer.isShowing());

        // promo_start is moved 25 hours back; commit() writes it synchronously, before the next
        // badge click. The promo has then run past the countdown's range, so block 1001 is hidden.
        app.getSharedPreferences("jump_prefs", Context.MODE_PRIVATE).edit()
                .putLong("promo_start", System.currentTimeMillis() - 25L * 3600 * 1000).commit();
        badge().performClick();
        idle();
        assertEquals(View.GONE, dialog().findViewById(1001).getVisibility());
    }

    @Test
    public void buyingAnswersUnpaidUnlessTheStoreHoldsThePurchase() {
        PurchaseDialog offer = openOfferFromBadge();
        // With nothing owned, buying (4) answers with a "Purchases are not available" toast, ads
        // stay, and the badge remains.
        offer.findViewById(4).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Purchases are not available"));
        assertFalse(AppPrefs.isAdsRemoved(app));
        assertEquals(View.VISIBLE, badge().getVisibility());

        // Once the subscription SKU is owned, the same click restores the purchase: ads are
        // removed, the badge hides, and button 81 on the profile screen appears.
        BillingClient.addOwnedPurchase(ProductIds.getSubscriptionSku());
        badge().performClick();
        idle();
        dialog().findViewById(4).performClick();
        waitFor(() -> AppPrefs.isAdsRemoved(app));
        assertEquals(app.getString(R.string.purchase_msg_recovered), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, badge().getVisibility());
        activity.onBackPressed();
        assertEquals(View.VISIBLE, mainView().findViewById(81).getVisibility());
    }

    @Test
    public void billingResultReachesTheHelperOnlyForItsRequestCode() throws Exception {
        start();
        int[] seen = {0};
        // Replaces the activity's result listener with a BillingClient that only counts calls.
        activity.resultListener = new BillingClient(activity, "") {
            @Override
            public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
                seen[0]++;
                return true;
            }
        };
        // onActivityResult is protected in Activity, so it is called through reflection.
        java.lang.reflect.Method result = android.app.Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        // A request code one above the billing code must not reach the listener, while the exact
        // code reaches it once.
        result.invoke(activity, ProductIds.getRequestCode() + 1, 0, null);
        assertEquals(0, seen[0]);
        result.invoke(activity, ProductIds.getRequestCode(), 0, null);
        assertEquals(1, seen[0]);
    }

    @Test
    public void consentAnswersAreStoredAndAppliedAtTheNextStart() throws Exception {
        start(null);
        GdprDialog consent = (GdprDialog) dialog();
        // Back does not dismiss the consent dialog, and analytics collection stays off until an
        // answer is given.
        consent.onBackPressed();
        assertTrue(consent.isShowing());
        assertFalse(FirebaseAnalytics.getInstance(app).isCollectionEnabled());
        // Button 4 grants both consents. The next start switches Firebase collection on and sets
        // the ads status to PERSONALIZED.
        click(consent.getWindow().getDecorView(), 4);
        assertTrue(AppPrefs.isAnalyticsAllowed(app));
        assertTrue(AppPrefs.isPersonalizedAdsAllowed(app));
        controller.pause().stop().destroy();
        start(null);
        assertFalse(dialog() instanceof GdprDialog && dialog().isShowing());
        assertTrue(FirebaseAnalytics.getInstance(app).isCollectionEnabled());
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(app).getConsentStatus());

        // With this flag set, the next start shows the consent dialog again. Button 5 there turns
        // analytics off and clears the pending flag, and the start after that applies
        // NON_PERSONALIZED.
        AppPrefs.setAdsPersonalized(app, true);
        controller.pause().stop().destroy();
        start(null);
        click(dialog().getWindow().getDecorView(), 5);
        assertFalse(AppPrefs.isAnalyticsAllowed(app));
        assertFalse(AppPrefs.isGdprDialogPending(app));
        controller.pause().stop().destroy();
        start(null);
        assertFalse(FirebaseAnalytics.getInstance(app).isCollectionEnabled());
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(app).getConsentStatus());
    }

    @Test
    public void policyLinkOpensTheServersPolicyPage() throws Exception {
        startServer();
        start(null);
        // The policy link points at the local test server on port 8765; fetching it must answer
        // 200.
        click(dialog().getWindow().getDecorView(), 7);
        Uri policy = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("http://localhost:8765/policy/jumps_policy.html", policy.toString());
        java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(policy.toString()).openConnection();
        assertEquals(200, page.getResponseCode());
    }

    @Test
    public void consentSettingsRowFlipsItsConsentAndIcon() {
        start();
        new shared.fitness.app.dialogs.MenuDialog(activity).show();
        ViewGroup menu = (ViewGroup) ((ViewGroup) dialog().findViewById(android.R.id.content)).getChildAt(0);
        menu.getChildAt(0).performClick();
        idle();
        ConsentSettingsDialog settings = (ConsentSettingsDialog) dialog();
        ListView rows = (ListView) settings.findViewById(2);
        // Row 0 starts with the disabled icon; clicking it grants only the Firebase consent, not
        // AdMob.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(R.mipmap.cb_disabled, shadowOf(((ImageView) row.findViewById(R.id.cbIcon)).getDrawable()).getCreatedFromResId());
        rows.performItemClick(row, 0, 0);
        assertTrue(AppPrefs.isFirebaseConsentGiven(app));
        assertFalse(AppPrefs.isAdmobConsentGiven(app));
        // The row is built again so the icon reflects the new consent.
        row = rows.getAdapter().getView(0, null, rows);
        assertEquals(R.mipmap.cb_enabled, shadowOf(((ImageView) row.findViewById(R.id.cbIcon)).getDrawable()).getCreatedFromResId());
    }

    /**
     * Back pressed right after start, on the profile screen, brings up the rate dialog for an
     * unrated app.
     */
    private AlertDialog ratePrompt() {
        start();
        activity.onBackPressed();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void rateStoresTheFlagOpensTheStoreAndCloses() {
        AlertDialog rate = ratePrompt();
        // Rate marks the app rated, opens its store page and finishes the activity.
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(AppPrefs.isAppRated(app));
        assertEquals(Uri.parse("market://details?id=com.belritor.jump"), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterAsksAgainAndNeverDoesNot() {
        AlertDialog rate = ratePrompt();
        // Later leaves the app unrated but still finishes; the next prompt proves it asks again.
        rate.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(AppPrefs.isAppRated(app));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();

        rate = ratePrompt();
        // Never marks the app rated, so no later prompt appears.
        rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(AppPrefs.isAppRated(app));
        assertTrue(activity.isFinishing());
    }
}
