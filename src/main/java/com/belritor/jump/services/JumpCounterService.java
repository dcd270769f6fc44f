/*
 * Runs jump counting as a foreground service. onCreate posts the ongoing notification, builds a
 * JumpDetector and registers for accelerometer samples, which onSensorChanged passes to the
 * detector. Each detected jump reaches onJump, which bumps the count stored in AppPrefs, refreshes
 * the notification and posts the value to MainActivity through a main-thread Handler. When sound
 * is on and the level target is reached, it also wakes the screen, vibrates and beeps. running is
 * true from onCreate until onDestroy, and the detector is static so setSensitivity works without a
 * service reference.
 */
package com.belritor.jump.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;

import app.profile.Profile;

import com.belritor.jump.R;
import com.belritor.jump.application.Analytics;
import com.belritor.jump.application.AppPrefs;
import com.belritor.jump.ui.MainActivity;

public class JumpCounterService extends Service implements JumpListener, SensorEventListener {
    private static boolean running = false;
    public static Profile profile;
    /**
     * The same id is used for startForeground and for later notify calls, so updates replace the
     * foreground notification.
     */
    private static int notifyID = 75535;
    /**
     * Created in startForegroundNotification and reused by buildNotification, which therefore must
     * not run before it.
     */
    private Notification.Builder notificationBuilder;
    private SensorManager sensorManager;
    private Sensor stepSensor;
    private static JumpDetector detector;
    private Handler handler = null;
    private MediaPlayer mediaPlayer = null;

    private Notification buildNotification()
    {
        // The text is the count read back from AppPrefs, so the notification always shows the
        // stored value.
        notificationBuilder.setContentTitle(getString(R.string.service_title)).setContentText(String.valueOf(AppPrefs.getJumpCount(this)));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            notificationBuilder.setChannelId("Jumps counter");
        }
        Notification notification = notificationBuilder.build();
        // NO_CLEAR keeps clear-all from removing the notification; ONLY_ALERT_ONCE stops each
        // count update from alerting again.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

        return notification;
    }

    public static void setSensitivity(int sensitivity)
    {
        // Before the first onCreate there is no detector and this does nothing. Otherwise,
        // applySensitivity also clears the detector's history and state.
        if (null != detector)
        {
            detector.setSensitivity(sensitivity);
        }
    }

    private void playSound(String fileName)
    {
        try
        {
            // Any earlier beep is stopped and released first, so at most one player is held at a
            // time.
            if (null != mediaPlayer) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = new MediaPlayer();

            AssetFileDescriptor afd = this.getAssets().openFd(fileName);
            long start = afd.getStartOffset();
            long end = afd.getLength();

            // Assets live inside the packaged file, so the start offset and length pick out the
            // sound within that shared descriptor.
            mediaPlayer.setDataSource(afd.getFileDescriptor(), start, end);
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
        }
        catch (Exception e) {
            // Any failure is only logged; counting goes on without sound.
            Analytics.logEvent(this, "PLAYER_EXCEPTION");
        }
    }

    private void vibrate(int milliseconds) {
        try {
            Vibrator v = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
            // From Android O the duration goes through a VibrationEffect; older releases take
            // milliseconds directly.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
            }
            else {
                v.vibrate(milliseconds);
            }
        }
        catch (Exception ex) {

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    public static boolean isRunning()
    {
        return running;
    }

    private void startForegroundNotification() {
        // Tapping the notification opens MainActivity.
        PendingIntent pending = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            notificationBuilder = new Notification.Builder(this);
            notificationBuilder.setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(pending)
                .setSmallIcon(R.mipmap.small_notification_icon)
                .setPriority(Notification.PRIORITY_HIGH);
        }
        else {
            if (notificationManager.getNotificationChannel("Jumps counter") == null)
            {
                NotificationChannel notificationChannel = new NotificationChannel("Jumps counter", "Jumps counter", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            notificationBuilder = new Notification.Builder(this, "Jumps counter");
            notificationBuilder.setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setOngoing(true)
                .setContentIntent(pending)
                .setSmallIcon(R.mipmap.small_notification_icon)
                .setChannelId("Jumps counter");
        }
        // Called first in onCreate, so the service is in the foreground before any sensor data
        // arrives.
        startForeground(notifyID, buildNotification());
    }

    private void stopForegroundNotification() {
        stopForeground(true);
    }

    private void updateNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notifyID, buildNotification());
    }

    private void wakeScreen() {
        try {
            PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
            // isInteractive exists from Lollipop; older releases use isScreenOn.
            boolean isScreenOn = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ? pm.isInteractive() : pm.isScreenOn(); // check if screen is on
            if (!isScreenOn) {
                // The lock turns the screen on, and the 5000 ms timeout releases it without an
                // explicit release call; ON_AFTER_RELEASE keeps the screen lit briefly afterwards.
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,"Titan:beep");
                wl.acquire(5000);
            }
        }
        catch (Exception ex) {

        }
    }

    @Override
    public void onJump(long timestamp) {
        // Set jump value
        int jumpValue = AppPrefs.getJumpCount(this);

        // The count stops at 2500: at 2499 a jump stores 2500, and later jumps keep 2500 but still
        // refresh the notification and UI.
        if (jumpValue < 2500)
        {
            jumpValue++;
        }
        AppPrefs.setJumpCount(this, jumpValue);

        // Update notification
        updateNotification();

        // Update UI
        MainActivity.postCounterValue(handler, jumpValue, AppPrefs.isSoundEnabled(this));

        // The alert needs an exact match with the target, and turning sound off also suppresses
        // the wake and vibration.
        if (AppPrefs.isSoundEnabled(this) && AppPrefs.getLevelTarget(this) == jumpValue) {
            wakeScreen();
            vibrate(1500);
            playSound("beep_long.mp3");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification();

        running = true;
        // UI updates are posted to the main thread through this handler.
        handler = new Handler(Looper.getMainLooper());

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // The detector must exist before registerListener, because onSensorChanged calls it
        // without a null check.
        detector = new JumpDetector(AppPrefs.getSensitivity(this));
        detector.setListener(this);

        // The fastest rate gives the detector's 50- and 10-sample windows the shortest time span.
        sensorManager.registerListener(this, stepSensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForegroundNotification();
        running = false;
        // Unregistering stops sample delivery before the player is released.
        sensorManager.unregisterListener(this);
        if (null != mediaPlayer) mediaPlayer.release();
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The event timestamp is in nanoseconds, the unit of the detector's interval and
            // timeout.
            detector.onSensorSample(sensorEvent.timestamp, sensorEvent.values[0], sensorEvent.values[1], sensorEvent.values[2]);
        }
    }
}
