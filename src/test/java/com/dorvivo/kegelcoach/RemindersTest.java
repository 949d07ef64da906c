/*
 * Robolectric tests of reminders. Saving from the reminder screen stores one row and sets one
 * weekly alarm per checked day. The list screen shows reminders and can delete them. The alarm
 * receiver posts a notification unless the notification preference is off. A boot broadcast sets
 * the stored reminders again. Alarms are read back from the shadow AlarmManager and told apart by
 * their pending intent's request code, which the stored row keeps among its alert ids. Rows keep a
 * 12-hour hour with a separate AM or PM field, and the tests check that hour 12 maps to noon for
 * PM and to midnight for AM.
 */
package com.dorvivo.kegelcoach;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dorvivo.kegelcoach.Data.KegelCoachOpenHelper;
import com.dorvivo.kegelcoach.Data.Reminder;
import com.dorvivo.kegelcoach.Receiver.AlarmReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same helper instance the screens write through, so rows they store can be read here.
     */
    private final KegelCoachOpenHelper db = KegelCoachOpenHelper.getInstance(context);

    @Before
    public void noReminders() {
        // the helper is one instance for the whole run, as in one app process: start empty
        for (Reminder reminder : db.getReminders()) {
            db.deleteReminder(reminder.Id);
        }
    }

    /**
     * Every alarm set so far in the test; the size checks below count all of them.
     */
    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** Checks that the alarm fires weekly on that day at that time of day, within the coming week. */
    private static void assertWeekly(ScheduledAlarm alarm, int dayOfWeek, int hourOfDay, int minute) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(dayOfWeek, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(hourOfDay, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        // The interval must be exactly one week, so each day's alarm repeats weekly.
        assertEquals(DateUtils.WEEK_IN_MILLIS, alarm.interval);
        // The first trigger may lie up to a week on either side of now, so the check holds
        // whatever the time of day the test runs.
        assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis()) < DateUtils.WEEK_IN_MILLIS);
    }

    @Test
    public void saveSetsAnAlarmPerCheckedDayAndStoresTheReminder() {
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        View save = activity.findViewById(R.id.save);
        // Save starts disabled and becomes enabled once any day is checked.
        assertFalse(save.isEnabled());
        activity.findViewById(R.id.mon).performClick();
        activity.findViewById(R.id.wed).performClick();
        activity.findViewById(R.id.fri).performClick();
        // A second click unchecks Friday, so only Monday and Wednesday remain for the stored days
        // and the alarms below.
        activity.findViewById(R.id.fri).performClick();
        assertTrue(save.isEnabled());
        TimePicker picker = activity.findViewById(R.id.time_picker);
        picker.setHour(19);
        picker.setMinute(30);
        save.performClick();

        assertTrue(activity.isFinishing());
        // 19:30 comes back in 12-hour form as the result extra, which the list screen reads.
        assertEquals("07:30 PM", shadowOf(activity).getResultIntent().getStringExtra("time"));
        List<Reminder> stored = db.getReminders();
        assertEquals(1, stored.size());
        // The stored hour is on the 12-hour clock: 19 becomes 7, with PM kept in its own field.
        assertEquals(7, stored.get(0).Hour);
        assertEquals("PM", stored.get(0).Merdian);
        // Days are stored Sunday first, so index 1 is Monday and index 3 is Wednesday.
        assertArrayEquals(new Boolean[]{false, true, false, true, false, false, false}, stored.get(0).Days);
        Integer[] ids = stored.get(0).AlertId;
        assertEquals(2, ids.length);
        // Each checked day gets its own alert id, used as the request code of that day's alarm.
        assertNotEquals(ids[0], ids[1]);
        assertEquals(2, alarms().size());
        for (ScheduledAlarm alarm : alarms()) {
            // The ids are expected in day order: the alarm carrying the first id fires on Monday,
            // the other on Wednesday.
            int day = shadowOf(alarm.operation).getRequestCode() == ids[0] ? Calendar.MONDAY : Calendar.WEDNESDAY;
            assertWeekly(alarm, day, 19, 30);
        }

        ReminderActivity unchecked = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        unchecked.findViewById(R.id.mon).performClick();
        unchecked.findViewById(R.id.mon).performClick();
        // Checking and then unchecking the only day leaves no day checked, which must disable Save
        // again.
        assertFalse(unchecked.findViewById(R.id.save).isEnabled());

        // the 12 o'clock hour stays in its own half of the day
        ReminderActivity noon = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        noon.findViewById(R.id.tue).performClick();
        ((TimePicker) noon.findViewById(R.id.time_picker)).setHour(12);
        ((TimePicker) noon.findViewById(R.id.time_picker)).setMinute(5);
        noon.findViewById(R.id.save).performClick();
        for (ScheduledAlarm alarm : alarms()) {
            // Only the noon alarm carries the 12:05 PM time extra; it must fire at hour 12 on the
            // 24-hour clock, not at 0.
            if ("12:05 PM".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("time"))) {
                assertWeekly(alarm, Calendar.TUESDAY, 12, 5);
            }
        }
        // Two alarms from the first save plus one for noon; the screen whose only day was
        // unchecked set none.
        assertEquals(3, alarms().size());
    }

    @Test
    public void listShowsRemindersAndDeleteCancelsTheirAlarms() {
        ActivityController<RemindersActivity> controller = Robolectric.buildActivity(RemindersActivity.class).setup();
        RemindersActivity list = controller.get();
        list.findViewById(R.id.fab).performClick();
        // The list is paused, as it would be while the reminder screen is in front of it.
        controller.pause();
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class, add).setup().get();
        ((TimePicker) activity.findViewById(R.id.time_picker)).setHour(7);
        ((TimePicker) activity.findViewById(R.id.time_picker)).setMinute(30);
        activity.findViewById(R.id.sun).performClick();
        activity.findViewById(R.id.save).performClick();
        // The reminder screen's result is handed back to the list. The list then resumes, and the
        // looper runs whatever that posted.
        shadowOf(list).receiveResult(add, ReminderActivity.RESULT_OK, shadowOf(activity).getResultIntent());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The list's confirmation text shows the time that came back in the result.
        assertNotNull(Screens.find(list.getWindow().getDecorView(), "Alarm set for 07:30 AM"));

        ListView reminders = list.findViewById(R.id.reminders);
        View row = reminders.getAdapter().getView(0, null, reminders);
        assertEquals("07:30 AM", ((TextView) row.findViewById(R.id.time)).getText().toString());
        Spanned days = (Spanned) ((TextView) row.findViewById(R.id.days)).getText();
        // Every day is listed, padded with a space on each side; checked days are marked only by a
        // background span.
        assertEquals(" Sun  Mon  Tue  Wed  Thu  Fri  Sat ", days.toString());
        BackgroundColorSpan[] highlighted = days.getSpans(0, days.length(), BackgroundColorSpan.class);
        assertEquals(1, highlighted.length);
        // The one highlighted span covers " Sun ", padding included, because Sunday was the only
        // day checked.
        assertEquals(" Sun ", days.subSequence(days.getSpanStart(highlighted[0]), days.getSpanEnd(highlighted[0])).toString());

        // Deleting a row must remove it from the adapter and cancel its alarm, leaving no alarms
        // scheduled.
        list.onClickDelete(row.findViewById(R.id.delete));
        assertEquals(0, reminders.getAdapter().getCount());
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void alarmPostsNotificationOpeningTrainingUnlessSwitchedOff() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // An explicit broadcast carrying the reminder's time text, which the notification shows
        // before the exercise string.
        context.sendBroadcast(new Intent(context, AlarmReceiver.class).putExtra("time", "07:30 AM"));
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("07:30 AM " + context.getString(R.string.exercisetime), shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification must open Training.
        assertEquals(TrainingActivity.class.getName(), shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_notifications", false).commit();
        // cancelAll clears the first notification, so the empty check below sees only what the
        // second alarm posts once the preference is false.
        manager.cancelAll();
        context.sendBroadcast(new Intent(context, AlarmReceiver.class).putExtra("time", "08:00 AM"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void bootSetsStoredRemindersAgainAtTheRightHalfOfTheDay() {
        // Day arrays are Sunday first: index 2 is Tuesday and index 6 is Saturday.
        boolean[] tuesday = {false, false, true, false, false, false, false};
        boolean[] saturday = {false, false, false, false, false, false, true};
        // 12:30 PM must come back as 12:30 on the 24-hour clock and 12:15 AM as 00:15. Ids 101 and
        // 102 become the request codes that tell the two alarms apart.
        db.insertReminder(12, 30, "PM", tuesday, new Integer[]{101});
        db.insertReminder(12, 15, "AM", saturday, new Integer[]{102});
        // An implicit boot broadcast; whatever receives it is expected to set one alarm per stored
        // reminder day.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, alarms().size());
        for (ScheduledAlarm alarm : alarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == 101) {
                assertWeekly(alarm, Calendar.TUESDAY, 12, 30);
            } else {
                assertWeekly(alarm, Calendar.SATURDAY, 0, 15);
            }
        }
    }
}
