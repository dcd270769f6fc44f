package com.belritor.jump;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import app.billing.BillingClient;
import app.profile.Profile;
import app.profile.ProfileStore;

import com.belritor.jump.application.AppPrefs;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.workout.MainView;
import com.belritor.jump.ui.workout.TabPager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Starts the real activity under Robolectric and gives the tests short ways to drive it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppHarness {
    protected Application app;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void prepare() {
        app = RuntimeEnvironment.getApplication();
        BillingClient.clearOwnedPurchases();
    }

    @After
    public void finish() {
        if (controller != null && !activity.isDestroyed())
            controller.pause().stop().destroy();
        idle();
    }

    /** Starts the app with the consent prompt already answered. */
    protected MainActivity start() {
        AppPrefs.setAdsPersonalized(app, false);
        return start(null);
    }

    protected MainActivity start(Intent intent) {
        controller = intent == null ? Robolectric.buildActivity(MainActivity.class)
                : Robolectric.buildActivity(MainActivity.class, intent);
        activity = controller.setup().get();
        idle();
        return activity;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (network answers come on real threads). */
    protected void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
        if (!condition.getAsBoolean())
            throw new AssertionError("timed out");
    }

    protected TabPager pager() {
        return activity.findViewById(200);
    }

    protected MainView mainView() {
        return pager().workoutPage;
    }

    protected View view(View root, int id) {
        return root.findViewById(id);
    }

    protected void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected Profile current() {
        return ProfileStore.getCurrent();
    }

    /** Continues from the profile screen with the highlighted profile. */
    protected void continueWithProfile() {
        click(mainView(), 52);
    }
}
