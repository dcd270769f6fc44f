/*
 * Shows a rest countdown as mm:ss text and marks its end with beeps, vibration and a screen wake.
 * setTime fixes endTime from the clock; startCountdown then runs a java.util.Timer once a second
 * that hops to the UI thread, works out the whole seconds left, beeps at 3, 2 and 1, adds a long
 * beep with vibration a second after 1, and either refreshes the text or stops. stopCountdown
 * cancels the timer, shows 00:00 and, when asked, calls finishRest on the owning WorkoutPanel.
 * Only one MediaPlayer is held: each new sound releases the one before.
 */
package com.belritor.jump.ui.workout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritor.jump.application.Analytics;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.font.FontWeight;

import java.util.Timer;
import java.util.TimerTask;

public class TimerView extends RelativeLayout {

	private MainActivity activity;
	private WorkoutPanel workoutCallback;

	private TextView timeText;

	/**
	 * Read only by setTime to derive endTime.
	 */
	private long startTime;
	private long endTime;
	
	private Timer timer;

	private MediaPlayer mediaPlayer;

	private Handler handler ;
	
	public TimerView(final MainActivity act, final int height, final WorkoutPanel panel) {
		super(act);
		
		activity = act;
		workoutCallback = panel;

		double textWidth = activity.getResources().getDisplayMetrics().widthPixels * 0.6d;
		// The font is fitted so the widest two-digit text, 59:59, fits 60% of screen width and 60%
		// of the given height, e.g. height 300 gives a 180 px box.
		float textSize = activity.fitTextSize("59:59", (int)(height * 0.6f), (int)textWidth, FontWeight.LIGHT.getTypeface(activity));

		timeText = new TextView(activity);
		timeText.setId(501);
		timeText.setGravity(Gravity.CENTER);
		timeText.setSingleLine();
		timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		timeText.setTextColor(MainActivity.translucentWhite);
		timeText.setTypeface(FontWeight.LIGHT.getTypeface(activity));
		LayoutParams timeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
		timeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(timeText, timeParams);

		// Bound to the main looper, so posted sounds run on the UI thread.
		handler = new Handler(Looper.getMainLooper());
	}
	
	/**
	 * O and later use VibrationEffect, older releases the plain millisecond overload; any failure,
	 * such as a missing vibrator service, is swallowed.
	 */
	private void vibrate(int milliseconds){
		try {
			Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);


			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				v.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
			}
			else  v.vibrate(milliseconds);

		}
		catch(Exception ex){}
	}
	
	private void playSound(String fileName){
		try {
			// The previous player is stopped and released first, so overlapping beeps cut each
			// other off and only one player holds resources.
			if (mediaPlayer != null){
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}

			mediaPlayer = new MediaPlayer();

			// openFd needs the asset stored uncompressed in the package, otherwise it throws and
			// the catch below takes over.
			AssetFileDescriptor afd = activity.getAssets().openFd(fileName);

			long offset = afd.getStartOffset();
			long length = afd.getLength();

			mediaPlayer.setDataSource(afd.getFileDescriptor(), offset, length);
			// Closing the descriptor right after setDataSource is allowed because the player keeps
			// its own reference.
			afd.close();

			// Synchronous prepare; it blocks the calling thread until the file is ready.
			mediaPlayer.prepare();

			mediaPlayer.start();
		}
		catch(Exception ex){
			// A failure plays nothing and only records an analytics event.
			Analytics.logEvent(activity, "PLAYER_EXCEPTION");
		}
	}
	
	private void updateTimeText(){
		final long now = System.currentTimeMillis();
		if (endTime <= now){
			timeText.setText("00:00");
		}
		else {
			final float diff = endTime - now;
			// Example: 65,400 ms left rounds to 65 s, giving 1 minute and 5 seconds, shown as
			// 01:05; 999 ms rounds up to 00:01.
			final float seconds = Math.round(diff/1000f);
			final long minutes = (Math.round(seconds)/60L);
			final long sec = Math.round(seconds) - 60L * minutes;
			String minStr = (minutes >= 10L ? String.valueOf(minutes) : "0" + minutes);
			String secStr = (sec >= 10L ? String.valueOf(sec) : "0" + sec);
			timeText.setText(minStr + ":" + secStr);
		}
		invalidate();
	}

	private void wakeScreenForBeep(){
		try {

			PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);

			boolean isScreenOff;

			// isInteractive replaces isScreenOn from Lollipop on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				isScreenOff = !powerManager.isInteractive();
			else isScreenOff = !powerManager.isScreenOn();

			if (isScreenOff) {

				@SuppressLint("InvalidWakeLockTag")
				PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
					PowerManager.FULL_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.ON_AFTER_RELEASE, "Titan:beep");
				// The 5 s timeout releases the lock by itself, and ON_AFTER_RELEASE keeps the
				// screen on a little longer after that.
				wakeLock.acquire(5000L);
			}
		}
		catch(Exception ex){}
	}

	public void startCountdown(){
		// Any previous timer is cancelled so two countdowns never tick at once.
		if (timer != null){
			timer.cancel();
		}
		
		timer= new Timer();
		
		// First tick runs at once, then every 1000 ms at fixed rate.
		timer.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() {
				// Timer ticks run on a background thread, so all view work is moved to the UI
				// thread.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						final long now = System.currentTimeMillis();
						
						final float diff = endTime - now;
						
						// Rounded like updateTimeText, e.g. 3,400 ms left counts as 3 and beeps.
						final float seconds = Math.round(diff/1000f);

						// At 4 s only the screen is woken, ahead of the first beep.
						if (seconds == 4){
							wakeScreenForBeep();
						}

						if (seconds == 3){
							wakeScreenForBeep();
							handler.post(new Runnable() {
								@Override
								public void run() {
									playSound("beep.mp3");
								}
							});
						}
						if (seconds == 2){
							wakeScreenForBeep();
							handler.post(new Runnable() {
								@Override
								public void run() {
									playSound("beep.mp3");
								}
							});
						}

						if (seconds == 1){
							wakeScreenForBeep();
							handler.post(new Runnable() {
								@Override
								public void run() {
									playSound("beep.mp3");
								}
							});

							// The long beep and 1.5 s vibration come one second later, about when
							// the time runs out.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									vibrate(1500);
									playSound("beep_long.mp3");
								}
							}, 1000L);
						}

						// Once past endTime the countdown stops and reports the finish to the
						// panel.
						if (endTime <= now){
							stopCountdown(true);
						}
						else {
							updateTimeText();
						}
					}
				});
			}
		}, 0L, 1000L);
	}
	
	public void stopCountdown(final boolean signalFinish){
		if (timer != null){
			// A cancelled Timer cannot be reused, which is why startCountdown always builds a new
			// one.
			timer.cancel();
		}
		timeText.setText("00:00");
		if (signalFinish) {
			workoutCallback.finishRest();
		}
	}
	
	public void setTime(final int seconds) {
		startTime = System.currentTimeMillis();
		// Only sets the deadline and text; e.g. 90 gives endTime now plus 90,000 ms and shows
		// 01:30, and startCountdown must be called to run it.
		endTime = startTime + seconds * 1000;
		updateTimeText();
	}
}
