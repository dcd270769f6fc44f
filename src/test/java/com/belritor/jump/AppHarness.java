/*
 * Serves as the base class for the Robolectric tests: it builds and drives the real main activity,
 * plays the host's part for the jump counting service, feeds fake accelerometer readings and runs
 * a local HTTP backend. prepare and finish bracket every test: prepare clears billing purchases,
 * and finish tears down the service, the static profile, the server and the activity. Tests call
 * start first, then drive views by numeric id through click, which idles the main looper after
 * each click so queued work runs before the next assertion. Network replies arrive on real
 * threads, so waitFor alternates looper idling with real sleeps.
 */
package com.belritor.jump;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import app.billing.BillingClient;
import app.profile.Profile;
import app.profile.ProfileStore;

import backend.BackendServer;

import com.belritor.jump.application.AppPrefs;
import com.belritor.jump.services.JumpCounterService;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.workout.MainView;
import com.belritor.jump.ui.workout.TabPager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the real activity under Robolectric and gives the tests short ways to drive it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppHarness {
    protected Application app;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected ServiceController<JumpCounterService> service;
    protected BackendServer server;
    /**
     * Nanosecond timestamp of the next fake sensor event; it starts at one second and each sample
     * adds 10 ms, and tests may overwrite it to try large uptimes.
     */
    protected long sampleTime = 1_000_000_000L;

    @Before
    public void prepare() {
        app = RuntimeEnvironment.getApplication();
        // Each test starts with no owned purchases.
        BillingClient.clearOwnedPurchases();
    }

    @After
    public void finish() {
        if (service != null)
            service.destroy();
        // JumpCounterService.profile is static, so it is reset here; otherwise the next test would
        // start with this test's profile.
        JumpCounterService.profile = null;
        if (server != null)
            server.stop();
        // The activity is torn down only if it is still alive, since some tests end with it
        // finishing; the final idle runs whatever the teardown posts.
        if (controller != null && !activity.isDestroyed())
            controller.pause().stop().destroy();
        idle();
    }

    /** Starts the app with the consent prompt already answered. */
    protected MainActivity start() {
        // Storing a non-personalized ads choice counts as having answered the consent prompt, so
        // the prompt does not cover the screens the tests drive.
        AppPrefs.setAdsPersonalized(app, false);
        return start(null);
    }

    protected MainActivity start(Intent intent) {
        controller = intent == null ? Robolectric.buildActivity(MainActivity.class)
                : Robolectric.buildActivity(MainActivity.class, intent);
        // setup() runs create, start, postCreate, resume and visible in that order, and the idle
        // afterwards runs any work posted during them.
        activity = controller.setup().get();
        idle();
        return activity;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (network answers come on real threads). */
    protected void waitFor(BooleanSupplier condition) {
        // At most 800 rounds of 25 ms give the condition about 20 seconds of both looper time and
        // real time; each round advances the paused looper clock and then sleeps so background
        // threads can post their results.
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The last idle and check come after the loop, so a condition met in the final round still
        // passes and one never met raises "timed out".
        idle();
        if (!condition.getAsBoolean())
            throw new AssertionError("timed out");
    }

    /** Runs the backend replacement where the app's server_url setting points. */
    protected BackendServer startServer() throws Exception {
        // The server listens on port 8765, the port post() targets, and is kept in the field so
        // finish() stops it even when a test fails.
        server = new BackendServer(8765, 285);
        server.start();
        return server;
    }

    /** Sends a form to the backend replacement, as another device would. */
    protected static String post(String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8765" + path).openConnection();
        // setDoOutput makes HttpURLConnection send a POST with the form as its body; the form is
        // written as given, so callers must URL-encode it.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream sends the request and throws IOException on an error status,
        // which the waitFor lambdas in the tests turn into false.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Does the host's part for the counting service the app asked to start: creates it. */
    protected JumpCounterService createStartedService() {
        // Takes the next intent the activity passed to startService, so each call consumes one
        // start request; anything other than the counting service fails the test.
        Intent started = shadowOf(activity).getNextStartedService();
        if (started == null || !started.getComponent().getClassName().equals(JumpCounterService.class.getName()))
            throw new AssertionError("the counting service was not started");
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Robolectric registers no default accelerometer, so one is added when missing and
        // getDefaultSensor then finds it, including in sample().
        if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null)
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Only create() runs, with the intent the app sent; the controller is kept so finish() and
        // hostStopsService can destroy it.
        service = Robolectric.buildService(JumpCounterService.class, started).create();
        return service.get();
    }

    private void sample(SensorManager sensors, float z) {
        // 10,000,000 ns per sample makes 100 samples a second; each event goes straight to the
        // registered listeners and carries the reading on the z axis only.
        sampleTime += 10_000_000L;
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setTimestamp(sampleTime).setValues(new float[]{0, 0, z}).build());
    }

    /** Feeds the accelerometer 100 samples a second: rest, then the given number of jumps. */
    protected void jump(int jumps) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Each jump is 60 resting samples at 9.81, then 10 each at 20, 0 and 20, so 90 samples or
        // 0.9 s; jump(3) sends 3 × 90 + 60 = 330 samples and moves sampleTime forward 3.3 s.
        for (int j = 0; j < jumps; j++) {
            for (int i = 0; i < 60; i++)
                sample(sensors, 9.81f);
            for (float z : new float[]{20, 0, 20})
                for (int i = 0; i < 10; i++)
                    sample(sensors, z);
        }
        // A trailing 0.6 s of rest follows the last jump, the same as before each one, and idle()
        // then runs the updates the service posted.
        for (int i = 0; i < 60; i++)
            sample(sensors, 9.81f);
        idle();
    }

    /** The host's part when the app stops the counting service: it is destroyed. */
    protected void hostStopsService() {
        // Consumes the next stopService intent; both that request and a created service are
        // required, and the field is cleared so finish() does not destroy the service twice.
        Intent stopped = shadowOf(activity).getNextStoppedService();
        if (stopped == null || service == null)
            throw new AssertionError("the counting service was not stopped");
        service.destroy();
        service = null;
    }

    protected TabPager pager() {
        // The pager is found by view id 200, and mainView is its workout page.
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
