package com.email.email.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;

import java.util.Calendar;

/**
 * Keeps one inexact, repeating daily alarm that fires DAUAlarmReceiver.
 */
public class DauAlarmScheduler {

    private static final String TAG = "DauAlarmScheduler";

    public static void registerAlarm(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!isAlarmRegistered(context)) {
            Log.d(TAG, "registerAlarm: ");
            // Request code 0 and this intent must match the lookup in isAlarmRegistered, or that
            // check never finds this alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context, 0, new Intent(context, DAUAlarmReceiver.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            //alarm will kick off soon after the app is opened,
            // but will still run once per day
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());

            AlarmManager alarmManager = (AlarmManager)
                    context.getSystemService(Context.ALARM_SERVICE);

            //If it runs today set triggering tomorrow
            if (wasRunToday(prefs)) {
                Log.d(TAG, "registerAlarm: add a day to the alarm");
                // Already run today, so the first trigger is a day from now. For example,
                // registering at 15:00 fires around 15:00 tomorrow, then daily.
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pendingIntent);
            } else {
                // Not run today, so the first trigger is two minutes from now. The alarm is
                // inexact, and the system may shift it.
                calendar.add(Calendar.MINUTE, 2);
                Log.d(TAG, "registerAlarm: add some minutes to alarm");

                //RTC_WAKEUP: wake up the device to fire the pending intent at the specified time.
                // Although eventually, on all versions of Android, alarms are batched to minimize wakeups,
                // using this parameter guarantees that the alarm will always bring the device online
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
            }

            String registeredAt = DateFormat.format("yyyy-MM-dd HH:mm:ss", calendar).toString();
            Log.d(TAG, "registerAlarm: date = " + registeredAt);
        } else {
            Log.d(TAG, "registerAlarm: already registered");
        }
    }

    /**
     * True when the last recorded run falls on today's calendar day in the default time zone. 0,
     * the default for a missing key, means it has never run.
     */
    private static boolean wasRunToday(SharedPreferences prefs) {
        long dauLastRun = prefs.getLong("dau_timestamp_of_last_run", 0);
        if (dauLastRun != 0) {
            Calendar todayCal = Calendar.getInstance();
            Calendar dauCal = Calendar.getInstance();

            todayCal.setTimeInMillis(System.currentTimeMillis());
            dauCal.setTimeInMillis(dauLastRun);

            // The year is compared as well, so the same day number in a different year does not
            // match.
            return todayCal.get(Calendar.DAY_OF_YEAR) == dauCal.get(Calendar.DAY_OF_YEAR) && todayCal.get(Calendar.YEAR) == dauCal.get(Calendar.YEAR);
        } else {
            return false;
        }
    }


    /**
     * FLAG_NO_CREATE returns null when no matching PendingIntent exists, so this probe never
     * registers one itself.
     */
    private static boolean isAlarmRegistered(Context context) {
        PendingIntent pendingIntent = PendingIntent
                .getBroadcast(context, 0, new Intent(context, DAUAlarmReceiver.class),
                        PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent != null;
    }
}
