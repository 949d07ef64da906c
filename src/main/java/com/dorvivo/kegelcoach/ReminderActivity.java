package com.dorvivo.kegelcoach;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dorvivo.kegelcoach.Data.KegelCoachOpenHelper;
import com.dorvivo.kegelcoach.Receiver.AlarmReceiver;
import com.dorvivo.kegelcoach.Utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReminderActivity extends AppCompatActivity {

    private TimePicker timer;
    private CheckBox mon, tue, wed, thu, fri, sat, sun;
    private Button save;
    private AlarmManager am;
    private int noOfdaysChecked = 0;
    private KegelCoachOpenHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        timer = (TimePicker)findViewById(R.id.time_picker);
        mon = (CheckBox)findViewById(R.id.mon);
        tue = (CheckBox)findViewById(R.id.tue);
        wed = (CheckBox)findViewById(R.id.wed);
        thu = (CheckBox)findViewById(R.id.thu);
        fri = (CheckBox)findViewById(R.id.fri);
        sat = (CheckBox)findViewById(R.id.sat);
        sun = (CheckBox)findViewById(R.id.sun);
        save = (Button)findViewById(R.id.save);

        dbHelper = KegelCoachOpenHelper.getInstance(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
    }

    // on checking/unchecking a checkbox
    public void onCheckboxClicked(View view) {
        // get if this checkbox is checked
        boolean checked = ((CheckBox) view).isChecked();

        // num of days of the week that are checked
        if (checked) {
            noOfdaysChecked++;
        } else {
            noOfdaysChecked--;
        }

        // enable/disable save button based on if at least one checkbox is checked
        save.setEnabled(noOfdaysChecked > 0);
    }

    // on clicking cancel
    public void onClickCancel(View view) {
        // simple exit from the activity
        finish();
    }

    // on clicking save
    public void onClickSave(View view) {
        // create intent to propagate back the alarm time
        Intent data = new Intent();

        // get current hour
        int hour = timer.getCurrentHour();
        // get am/pm
        String amPm = hour >= 12 ? "PM" : "AM";
        // set hour to 12 hour time
        hour = (hour % 12 == 0) ? 12 : hour % 12;

        // get current minute
        int minutes = timer.getCurrentMinute();

        // alarm time in identifiable format
        String time = String.format("%02d:%02d %s", hour, minutes, amPm);

        // stores all the days of the week selected by the user
        boolean[] dayOfWeek = { sun.isChecked(), mon.isChecked(), tue.isChecked(), wed.isChecked(),
                thu.isChecked(), fri.isChecked(), sat.isChecked() };

        // set the alarm
        Integer[] alarmIds = setAlarm(hour, minutes, amPm, time, dayOfWeek);

        if (alarmIds.length > 0) {
            // set the alarm in the database
            long alarmReminderId = dbHelper.insertReminder(hour, minutes, amPm, dayOfWeek, alarmIds);

            if (alarmReminderId > 0) {
                // send back the alarm time
                data.putExtra("time", time);
                setResult(RESULT_OK, data);
                // exit the activity
                this.finish();
            } else {
                cancelAlarm(alarmIds);

                Toast.makeText(this, getString(R.string.error_save), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void cancelAlarm(Integer[] alarmIds) {
        for (Integer alarmId : alarmIds) {
            // create the alarm intent
            Intent intent = new Intent(this, AlarmReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, alarmId, intent, 0);

            // cancel previously set alarm
            am.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    private Integer[] setAlarm(int hour, int minute, String amPm, String alarmTime, boolean[] dayOfWeek) {
        // a calendar instance to set the alarm time
        Calendar calendar = Calendar.getInstance();

        List<Integer> alarmIds = new ArrayList<>();

        for (int index = 0; index < dayOfWeek.length; index++) {
            // if the checkbox is checked set the alarm otherwise not
            if (dayOfWeek[index]) {
                // set day of week, hour and minute; HOUR runs 0-11, so 12 o'clock is set as 0
                calendar.set(Calendar.DAY_OF_WEEK, index + 1);
                calendar.set(Calendar.HOUR, hour % 12);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(Calendar.AM_PM, !amPm.equals("AM") ? Calendar.PM : Calendar.AM);

                long calendarTimeInMilliseconds = calendar.getTimeInMillis();
                long oneWeekInMilliseconds = DateUtils.WEEK_IN_MILLIS;

                // if the alarm is at least a minute in the past then add 7 days (1 week) to current alarm
                if (System.currentTimeMillis() >= calendarTimeInMilliseconds + 60000L) {
                    calendarTimeInMilliseconds += oneWeekInMilliseconds;
                }

                // create the alarm intent
                Intent intent = new Intent(this, AlarmReceiver.class);
                intent.putExtra("time", alarmTime);
                int alarmId = Utils.GenerateUniqueIdPerMs();
                alarmIds.add(alarmId);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, alarmId, intent, 0);

                // set the alarm
                am.setRepeating(AlarmManager.RTC_WAKEUP, calendarTimeInMilliseconds, oneWeekInMilliseconds, pendingIntent);
            }
        }

        return alarmIds.toArray(new Integer[alarmIds.size()]);
    }
}
