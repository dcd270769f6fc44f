/*
 * Models the seven weekdays used for reminders, and turns each profile's per-day settings in
 * AppPrefs into AlarmManager alarms. Each day maps to a Calendar constant, a label resource and a
 * short code. setEnabled and setTime store the new value and then schedule or cancel the matching
 * alarm. rescheduleAll re-arms every enabled day for every profile. Each alarm is a one-shot
 * broadcast to BootReminderReceiver, identified by a request code derived from profile and day, so
 * cancelling and rescheduling a day target the same PendingIntent.
 */
package com.belritor.jump.reminders;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.profile.Profile;
import app.profile.ProfileStore;

import com.belritor.jump.R;
import com.belritor.jump.application.AppPrefs;

import java.util.Calendar;

public enum ReminderDay {
    MONDAY {
        public String getShortName() { return "MON"; }

        public int getLabelRes() { return R.string.day_monday; }

        public int getCalendarDay() { return Calendar.MONDAY; }
    },
    TUESDAY {
        public String getShortName() { return "TUE"; }

        public int getLabelRes() { return R.string.day_tuesday; }

        public int getCalendarDay() { return Calendar.TUESDAY; }
    },
    WEDNESDAY {
        public String getShortName() { return "WED"; }

        public int getLabelRes() { return R.string.day_wednesday; }

        public int getCalendarDay() { return Calendar.WEDNESDAY; }
    },
    THURSDAY {
        public String getShortName() { return "THU"; }

        public int getLabelRes() { return R.string.day_thursday; }

        public int getCalendarDay() { return Calendar.THURSDAY; }
    },
    FRIDAY {
        public String getShortName() { return "FRI"; }

        public int getLabelRes() { return R.string.day_friday; }

        public int getCalendarDay() { return Calendar.FRIDAY; }
    },
    SATURDAY {
        public String getShortName() { return "SAT"; }

        public int getLabelRes() { return R.string.day_saturday; }

        public int getCalendarDay() { return Calendar.SATURDAY; }
    },
    SUNDAY {
        public String getShortName() { return "SUN"; }

        public int getLabelRes() { return R.string.day_sunday; }

        public int getCalendarDay() { return Calendar.SUNDAY; }
    };

    public abstract String getShortName();
    public abstract int getLabelRes();
    public abstract int getCalendarDay();

    public static int computeRequestCode(int profileCode, ReminderDay day)
    {
        // Example: profile 2 on Monday (Calendar.MONDAY is 2) gives 600 + 2 + 2000 = 2602; the
        // days take 601 to 607 within each profile's block of 1000.
        return (600 + day.getCalendarDay()) + profileCode * 1000;
    }

    public static String getTimeSetting(Context context, int profileCode, ReminderDay day) {
        return AppPrefs.getReminderTime(context, profileCode, day);
    }

    public static void rescheduleAll(Context context)
    {
        // Only enabled days are touched, each cancelled and then rescheduled from its stored time.
        // When the receiver calls this right after an alarm fires, that day moves to the next
        // week.
        for (Profile profile : ProfileStore.getAll(context))
        {
            int profileCode = profile.getProfileId();
            for (ReminderDay day : ReminderDay.values())
            {
                if (isEnabled(context, profileCode, day))
                {
                    int requestCode = computeRequestCode(profileCode, day);
                    String timeSetting = getTimeSetting(context, profileCode, day);
                    cancelAlarm(context, profileCode, requestCode);
                    scheduleAlarm(context, profileCode, requestCode, timeSetting, day.getCalendarDay());
                }
            }
        }
    }

    public static void resetProfile(Context context, int profileCode)
    {
        for (ReminderDay day : ReminderDay.values())
        {
            // Disabling first cancels the alarm, so the setTime call that follows only stores
            // 00:00 and schedules nothing.
            setEnabled(context, profileCode, day, false);
            setTime(context, profileCode, day, "00:00");
        }
    }

    private static void cancelAlarm(Context context, int profileCode, int requestCode)
    {
        PendingIntent pendingIntent = buildPendingIntent(context, profileCode, requestCode);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancellation matches the PendingIntent rebuilt from the same component, action and
        // request code, so it removes the alarm that scheduleAlarm set for that day.
        alarmManager.cancel(pendingIntent);
    }

    private static void scheduleAlarm(Context context, int profileCode, int requestCode, String timeSetting, int dayOfWeek) {
        PendingIntent pendingIntent = buildPendingIntent(context, profileCode, requestCode);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The time is expected as "HH:MM": "07:30" gives hour 7 and minute 30, while a value with
        // no colon or with non-digits throws.
        String[] timeSettingParts = timeSetting.split(":");
        int hour = Integer.parseInt(timeSettingParts[0]);
        int minute = Integer.parseInt(timeSettingParts[1]);

        Calendar alarmDate = Calendar.getInstance();
        // Setting DAY_OF_WEEK moves the date within the current calendar week, which may land
        // before today.
        alarmDate.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        alarmDate.set(Calendar.HOUR_OF_DAY, hour);
        alarmDate.set(Calendar.MINUTE, minute);
        alarmDate.set(Calendar.SECOND, 0);
        alarmDate.set(Calendar.MILLISECOND, 0);

        // Example: on a Wednesday, a Monday 07:30 setting resolves to this week's Monday, already
        // past, so 7 days are added. The 2-second margin also pushes an alarm that is firing right
        // now to next week when rescheduleAll runs from the receiver.
        if (alarmDate.getTimeInMillis() < System.currentTimeMillis() + 2000L) {
            alarmDate.add(Calendar.DAY_OF_YEAR, 7);
        }
        // From Android M, setExactAndAllowWhileIdle lets the alarm fire during Doze. KitKat up to
        // M uses setExact because plain set became inexact there. Earlier releases keep plain set,
        // which is exact on them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP
                , alarmDate.getTimeInMillis()
                , pendingIntent);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP
                , alarmDate.getTimeInMillis()
                , pendingIntent);
        }
        else {
            alarmManager.set(AlarmManager.RTC_WAKEUP
                , alarmDate.getTimeInMillis()
                , pendingIntent);
        }
    }

    public static void setTime(Context context, int profileCode, ReminderDay day, String timeSetting) {
        AppPrefs.setReminderTime(context, profileCode, day, timeSetting);

        // A disabled day only stores the new time, which setEnabled reads when the day is switched
        // on.
        if (isEnabled(context, profileCode, day)) {
            int requestCode = computeRequestCode(profileCode, day);
            cancelAlarm(context, profileCode, requestCode);
            scheduleAlarm(context, profileCode, requestCode, timeSetting, day.getCalendarDay());
        }
    }

    public static void setEnabled(Context context, int profileCode, ReminderDay day, boolean enabled) {
        AppPrefs.setReminderEnabled(context, profileCode, day, enabled);

        int requestCode = computeRequestCode(profileCode, day);
        String timeSetting = getTimeSetting(context, profileCode, day);
        if (enabled) {
            // No cancel is needed here, because AlarmManager replaces an existing alarm whose
            // PendingIntent matches.
            scheduleAlarm(context, profileCode, requestCode, timeSetting, day.getCalendarDay());
        } else {
            cancelAlarm(context, profileCode, requestCode);
        }
    }

    private static PendingIntent buildPendingIntent(Context context, int profileCode, int requestCode) {
        Intent intent = new Intent(context, BootReminderReceiver.class);
        intent.setAction("com.belritor.jump.reminders.REMINDER");
        // Extras are not part of PendingIntent matching; FLAG_UPDATE_CURRENT rewrites this one,
        // and the request code keeps days and profiles apart.
        intent.putExtra("PROFILE", profileCode);

        // Build the PendingIntent
        PendingIntent pendingIntent
                = PendingIntent.getBroadcast(context
                , requestCode
                , intent
                , PendingIntent.FLAG_UPDATE_CURRENT);

        return pendingIntent;
    }

    public static boolean isEnabled(Context context, int profileCode, ReminderDay day) {
        return AppPrefs.isReminderEnabled(context, profileCode, day);
    }
}
