/*
 * Runs a first launch and a relaunch: the app must open on a 20-row profile list with profile 1
 * current, store a nonzero first-launch time, and ask for consent only the first time.
 */
package com.belritor.jump;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.gdpr.GdprDialog;

import com.belritor.jump.application.AppPrefs;

import org.junit.Test;

public class LaunchTest extends AppHarness {
    @Test
    public void startShowsProfilesAndAsksConsentOnce() {
        start(null);
        assertTrue(activity.isProfileScreen());
        ListView profiles = (ListView) view(mainView(), 50);
        assertEquals(20, profiles.getAdapter().getCount());
        assertEquals(1, current().getProfileId());
        assertEquals(View.GONE, ((ViewGroup) activity.findViewById(100).getParent()).getChildAt(2).getVisibility());
        long firstLaunch = AppPrefs.getFirstLaunchTime(app);
        assertTrue(firstLaunch > 0);

        GdprDialog consent = (GdprDialog) dialog();
        assertTrue(consent.isShowing());
        click(consent.getWindow().getDecorView(), 4);
        assertFalse(consent.isShowing());

        // Destroying and starting again acts as a relaunch. The consent answer and the
        // first-launch time must both come back unchanged.
        controller.pause().stop().destroy();
        start(null);
        assertFalse(dialog() instanceof GdprDialog && dialog().isShowing());
        assertEquals(firstLaunch, AppPrefs.getFirstLaunchTime(app));
    }
}
