/*
 * Handles broadcasts that fire jump-rope reminders. On the reminder action it reads the
 * activity-type and profile ids from the extras, resolves both, posts a notification that opens
 * MainActivity with those ids, and asks ReminderScheduler to schedule again for the same pair. If
 * the profile no longer loads, only that profile's reminder is cancelled. Any other action cancels
 * every reminder.
 */
package com.belritor.jump.tab5reminders;

import compat.NotificationChannels;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import resources.StringRes;

import com.belritor.jump.main.MainActivity;

import builders.NotificationBuilders;

import profiles.ProfileLoader;
import profiles.ActivityType;
import profiles.Profile;

import reminders.ReminderScheduler;

public final class BootReminderReceiver extends BroadcastReceiver {
    /**
     * Posts under the fixed id 32004, so a new reminder replaces one still showing rather than
     * stacking.
     */
    private void showReminderNotification(Context context, ActivityType app, Profile profile) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("REMINDER", 1);
        notificationIntent.putExtra("APP", app.getKey());
        notificationIntent.putExtra("PROFILE", profile.getId());
        final int flags;
        // FLAG_IMMUTABLE exists only from API 23, so older devices get FLAG_UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= 23) {
            flags = 201326592;            // PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        } else {
            flags = 134217728;            // PendingIntent.FLAG_UPDATE_CURRENT
        }

        // Request code 0 is shared by all reminders, so with FLAG_UPDATE_CURRENT the latest extras
        // overwrite earlier ones and a tap opens the most recent app and profile.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, flags);
        CharSequence contentTitle = context.getString(StringRes.appName);
        CharSequence message = context.getResources().getString(StringRes.reminderText);
        Notification notif = null;
        // Below API 26 there are no channels, so urgency is set per notification through the
        // compat builder's priority.
        if (Build.VERSION.SDK_INT < 26) {
            NotificationCompat.Builder build = new NotificationCompat.Builder(context)
                    .setContentTitle(contentTitle)
                    .setContentText(message)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setPriority(1)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(app.getIconRes());

            notif = build.build();
        } else if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created only if it is absent, which keeps a user's changes to its
            // settings from being reset on each reminder.
            if (mNotificationManager.getNotificationChannel("Jump Rope Reminders") == null) {
                NotificationChannel mChannel = NotificationChannels.createChannel("Jump Rope Reminders", "Jump Rope Reminders", NotificationManager.IMPORTANCE_HIGH);
                mNotificationManager.createNotificationChannel(mChannel);
            }

            Notification.Builder mBuilder = NotificationBuilders.createBuilder(context, "Jump Rope Reminders");

            mBuilder.setContentTitle(contentTitle)
                    .setContentText(message)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(app.getIconRes())
                    .setChannelId("Jump Rope Reminders");

            notif = mBuilder.build();
        }

        // Both SDK branches assign notif, so it is never null here.
        notificationManager.notify(32004, notif);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.belritor.jump.REMINDER".equals(intent.getAction())) {
            int app = intent.getIntExtra("APP", 0);
            int profileId = intent.getIntExtra("PROFILE", 0);

            // Zero is the default for a missing extra, so an intent without either id is dropped
            // without rescheduling.
            if (app == 0 || profileId == 0) {
                return;
            }

            ActivityType activityType;
            Profile profile;
            activityType = ActivityType.fromId(app);
            // An unknown type id is ignored, leaving any scheduled reminders untouched.
            if (activityType == null) return;

            profile = ProfileLoader.load(context, activityType, profileId);
            if (profile != null) {
                showReminderNotification(context, activityType, profile);
                ReminderScheduler.scheduleReminder(context, activityType, profile);
            } else {
                // No stored profile is available, so a Profile carrying only the id, with empty
                // and false fields, is passed to identify which reminder to cancel.
                ReminderScheduler.cancelReminder(context, activityType, new Profile(profileId,"", 0,"","",false));
            }

        } else {
            // Every action other than the reminder action cancels all reminders.
            ReminderScheduler.cancelAll(context);
        }
    }
}
