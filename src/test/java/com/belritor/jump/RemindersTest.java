/*
 * Tests per-profile weekday reminders: toggling a day and picking a time in the reminder tab, the
 * alarm that fires and posts a notification, cleanup for a profile that no longer exists, and
 * rearming after boot. Alarms are read back from Robolectric's AlarmManager shadow and identified
 * by their PendingIntent request codes.
 */
package com.belritor.jump;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belritor.jump.application.AppPrefs;
import com.belritor.jump.reminders.ReminderDay;
import com.belritor.jump.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RemindersTest extends AppHarness {
    private AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Sorts the request codes of all scheduled alarms ascending, so lists compare regardless of
     * scheduling order; no alarms gives an empty list.
     */
    private List<Integer> alarmCodes() {
        List<Integer> codes = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms())
            codes.add(shadowOf(alarm.operation).getRequestCode());
        codes.sort(null);
        return codes;
    }

    /**
     * Sets Monday of the current Calendar week at the given time. If that is less than 2 seconds
     * ahead, it moves a week on. For example, on a Wednesday this week's Monday has passed, so the
     * next one is returned.
     */
    private long nextMonday(int hour, int minute) {
        Calendar at = Calendar.getInstance();
        at.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        if (at.getTimeInMillis() < System.currentTimeMillis() + 2000)
            at.add(Calendar.DAY_OF_YEAR, 7);
        return at.getTimeInMillis();
    }

    private View tab() {
        return pager().reminderPage;
    }

    @Test
    public void weekdayToggleAndTimeScheduleThatProfilesAlarm() {
        AppPrefs.setPremium(app, true);
        start();
        continueWithProfile();
        click(activity.findViewById(100), 124);
        // With premium, toggling 103 schedules a wakeup alarm for profile 1 at the default 00:00,
        // carrying PROFILE 1 in its intent.
        click(tab(), 103);
        ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(nextMonday(0, 0), alarm.triggerAtTime);
        assertEquals(1602, shadowOf(alarm.operation).getRequestCode());
        assertEquals(1, shadowOf(alarm.operation).getSavedIntent().getIntExtra("PROFILE", 0));

        click(tab(), 101);
        TimePickerDialog picker = (TimePickerDialog) dialog();
        // Picking 7:05 is shown and stored as "07:05", and the alarm is replaced under the same
        // request code, so there is still one alarm, at the new time.
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("07:05", ((TextView) view(tab(), 101)).getText().toString());
        assertEquals("07:05", AppPrefs.getReminderTime(app, 1, ReminderDay.MONDAY));
        assertEquals(List.of(1602), alarmCodes());
        assertEquals(nextMonday(7, 5), shadowOf(alarms()).getScheduledAlarms().get(0).triggerAtTime);

        // Toggling off removes the alarm; the second toggle turns it back on before the profile
        // switch.
        click(tab(), 103);
        assertEquals(List.of(), alarmCodes());
        click(tab(), 103);

        activity.onBackPressed();
        activity.onBackPressed();
        android.widget.ListView list = (android.widget.ListView) view(mainView(), 50);
        // Selects the profile in row 1. Its tab shows 00:00, so reminder times are kept per
        // profile.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        click(mainView(), 53);
        click(activity.findViewById(100), 124);
        assertEquals("00:00", ((TextView) view(tab(), 101)).getText().toString());
        click(tab(), 503);
        // The new profile's alarm is added next to profile 1's rather than replacing it, and
        // profile 1's Friday stays off.
        assertEquals(List.of(1602, 102606), alarmCodes());
        assertFalse(AppPrefs.isReminderEnabled(app, 1, ReminderDay.FRIDAY));
    }

    /** Sets the profile's Monday reminder and fires its alarm; gives the notifications. */
    private NotificationManager fireMondayReminder(int profileId) throws Exception {
        // Enabling the day schedules the alarm at once. Sending its PendingIntent and idling runs
        // the reminder as if the alarm had fired.
        ReminderDay.setEnabled(app, profileId, ReminderDay.MONDAY, true);
        ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        alarm.operation.send();
        idle();
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void firedAlarmNotifiesAndTheNotificationOpensThatProfile() throws Exception {
        NotificationManager notifications = fireMondayReminder(105);
        // The notification uses id 1 and the profile's name as title. After firing, the same alarm
        // code is scheduled again.
        Notification reminder = shadowOf(notifications).getNotification(1);
        assertEquals(app.getString(R.string.def_profile_5), reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.reminder_notification), reminder.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(List.of(105602), alarmCodes());

        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The content intent is started as a normal launch and opens profile 105.
        AppPrefs.setAdsPersonalized(app, false);
        start(open);
        assertEquals(105, current().getProfileId());
    }

    @Test
    public void alarmOfADeletedProfileClearsItsReminders() throws Exception {
        // No profile 1000 exists, so firing posts nothing, turns the reminder off and leaves no
        // alarm.
        NotificationManager notifications = fireMondayReminder(1000);
        assertEquals(0, shadowOf(notifications).size());
        assertFalse(AppPrefs.isReminderEnabled(app, 1000, ReminderDay.MONDAY));
        assertEquals(List.of(), alarmCodes());
    }

    @Test
    public void bootRearmsEveryEnabledReminder() {
        // These prefs are written without scheduling, so every alarm seen afterwards comes from
        // the boot broadcast. The three enabled days give three codes, and Monday uses the stored
        // 07:30.
        AppPrefs.setReminderEnabled(app, 1, ReminderDay.MONDAY, true);
        AppPrefs.setReminderTime(app, 1, ReminderDay.MONDAY, "07:30");
        AppPrefs.setReminderEnabled(app, 1, ReminderDay.FRIDAY, true);
        AppPrefs.setReminderEnabled(app, 102, ReminderDay.SUNDAY, true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle();
        assertEquals(List.of(1602, 1606, 102601), alarmCodes());
        assertEquals(nextMonday(7, 30), shadowOf(alarms()).getScheduledAlarms().stream()
                .filter(a -> shadowOf(a.operation).getRequestCode() == 1602).findFirst().get().triggerAtTime);
    }
}
