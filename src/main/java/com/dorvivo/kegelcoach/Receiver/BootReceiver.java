/*
 * Re-registers weekly alarms for all stored reminders when it receives a broadcast. For each
 * reminder and each enabled day it sets a shared Calendar to that weekday and time within the
 * current week. If that time has already passed by a minute or more, it moves one week ahead. It
 * then schedules a wake-up alarm repeating every seven days that fires AlarmReceiver.
 */
package com.dorvivo.kegelcoach.Receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvivo.kegelcoach.Data.KegelCoachOpenHelper;
import com.dorvivo.kegelcoach.Data.Reminder;

import java.util.ArrayList;
import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver {

    /**
     * Both fields are set again on each onReceive, so nothing carries over between broadcasts.
     */
    private AlarmManager am;
    private KegelCoachOpenHelper dbhelper;

    @Override
    public void onReceive(Context context, Intent intent) {
        Calendar calendar = Calendar.getInstance();
        dbhelper = KegelCoachOpenHelper.getInstance(context);
        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ArrayList<Reminder> alarmList = dbhelper.getReminders();

        for (Reminder reminder : alarmList) {
            // Walks AlertId in step with the enabled days, so AlertId needs one entry per true
            // flag, in day order.
            int idx = 0;
            for (int day = 0; day < reminder.Days.length; day++) {
                if (reminder.Days[day]) {
                    // Day index 0 maps to Calendar.SUNDAY (1) and index 6 to SATURDAY (7), within
                    // the calendar's current week.
                    calendar.set(Calendar.DAY_OF_WEEK, day + 1);
                    // HOUR is the 12-hour field (0-11, so a stored 12 is set as 0) and AM_PM is set
                    // below. The calendar is reused, so each field is set again for every day.
                    calendar.set(Calendar.HOUR, reminder.Hour % 12);
                    calendar.set(Calendar.MINUTE, reminder.Mins);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    calendar.set(Calendar.AM_PM, !reminder.Merdian.equals("AM") ? Calendar.PM : Calendar.AM);
                    long reminderTime = calendar.getTimeInMillis();
                    // Already passed this week: start from the same slot next week
                    if (System.currentTimeMillis() >= reminderTime + 60000) reminderTime += AlarmManager.INTERVAL_DAY * 7;
                    Intent alarmIntent = new Intent(context, AlarmReceiver.class);
                    // Uses the stored hour, so noon shows as "12" even though the calendar holds
                    // 0.
                    alarmIntent.putExtra("time", String.format("%02d:%02d %s", reminder.Hour, reminder.Mins, reminder.Merdian));
                    // The stored alert id is the request code, which keeps each day's
                    // PendingIntent separate from the others.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reminder.AlertId[idx++], alarmIntent, 0);
                    am.setRepeating(AlarmManager.RTC_WAKEUP, reminderTime, AlarmManager.INTERVAL_DAY * 7, pendingIntent);
                }
            }
        }
    }
}
