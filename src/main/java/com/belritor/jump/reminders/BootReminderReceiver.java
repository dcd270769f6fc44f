/*
 * Handles the alarms that ReminderDay schedules. For the reminder action, it looks up the profile
 * named in the intent and posts a notification that opens MainActivity. If no profile has that id,
 * it clears that profile's reminder settings instead. After any broadcast, reminder or not, it
 * re-arms every enabled reminder. Each reminder is a single exact alarm, so this re-arming is what
 * makes them recur weekly.
 */
package com.belritor.jump.reminders;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.profile.JumpProfile;
import app.profile.Profile;
import app.profile.ProfileStore;

import com.belritor.jump.R;
import com.belritor.jump.ui.MainActivity;

public class BootReminderReceiver extends BroadcastReceiver {
    private void postReminder(Context context, Profile profile) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Set up the intent to bring up the main activity
        Intent resultIntent = new Intent(context, MainActivity.class);
        // The extras carry a reminder marker and the profile id to the activity that the
        // notification opens.
        resultIntent.putExtra("REMINDER", 1);
        resultIntent.putExtra("PROFILE", profile.getProfileId());

        // Request code 0 with FLAG_UPDATE_CURRENT means every reminder reuses one PendingIntent,
        // whose extras are overwritten with the latest profile id.
        PendingIntent pending = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String profileName = profile.getName();
        String reminderText = context.getResources().getString(R.string.reminder_notification);
        Notification notification = null;
        // Before Android O there are no channels, so the compat builder sets high priority
        // directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(profileName);
            builder.setContentText(reminderText);
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            builder.setOngoing(false);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setContentIntent(pending);
            builder.setSmallIcon(R.mipmap.small_notification_icon);
            notification = builder.build();
        }
        else
        {
            // The channel is created only on the first reminder; its visible name is the reminder
            // text, and later calls reuse the existing channel.
            if (notificationManager.getNotificationChannel("Jumps reminder") == null)
            {
                NotificationChannel notificationChannel = new NotificationChannel("Jumps reminder", reminderText, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            Notification.Builder builder = new Notification.Builder(context, "Jumps reminder");
            builder.setContentTitle(profileName)
                    .setContentText(reminderText)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setContentIntent(pending)
                    .setSmallIcon(R.mipmap.small_notification_icon)
                    .setChannelId("Jumps reminder");
            notification = builder.build();
        }
        try
        {
            // The fixed id 1 makes a new reminder replace one still on screen; any failure while
            // posting is swallowed.
            notificationManager.notify(1, notification);
        }
        catch (Exception ex)
        {

        }
    }
	
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.belritor.jump.reminders.REMINDER".equals(intent.getAction()))
        {
            // A missing extra falls back to the main profile's code.
            int selectedProfileId = intent.getIntExtra("PROFILE", JumpProfile.MAIN_PROFILE.getCode());
            Profile reminderProfile = null;
            // Linear scan over all profiles; if ids repeat, the last match wins.
            for (Profile profile : ProfileStore.getAll(context))
            {
                if (profile.getProfileId() == selectedProfileId)
                {
                    reminderProfile = profile;
                }
            }
            if (reminderProfile != null)
            {
                postReminder(context, reminderProfile);
            }
            else
            {
                // A reminder for an unknown profile disables and resets all seven days for that
                // id, which also cancels their alarms.
                ReminderDay.resetProfile(context, selectedProfileId);
            }
        }
        try
        {
            // This also runs for broadcasts other than the reminder action; failures are swallowed
            // so the receiver returns normally.
            ReminderDay.rescheduleAll(context);
        }
        catch (Exception e)
        {

        }
    }
}
