/*
 * Robolectric tests of the progress screen. Before each test, counts of 1, 10, 100 and 1000 are
 * stored for today, yesterday, 40 days back and a year back. Because each count is a different
 * power of ten, every total shows which rows it summed: a to-date total of 1111 means all four.
 * The tests then check the four totals and the two resets, each of which asks for confirmation
 * first. The week and month expectations depend on the date the test runs.
 */
package com.dorvivo.kegelcoach;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import com.dorvivo.kegelcoach.Data.KegelCoachOpenHelper;
import com.dorvivo.kegelcoach.Utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProgressActivityTest {
    /**
     * Midnight today, so every stored row, being a shifted copy of it, falls at the start of its
     * day.
     */
    private final Calendar today = Utils.getTodaysDate();
    private final Calendar yesterday = shifted(Calendar.DAY_OF_MONTH, -1);
    // yesterday counts in this week and month only when it falls in them: not on the locale's
    // first day of the week, nor on a 1st (a week that spans New Year stays one week)
    private final long week = 1 + (today.get(Calendar.DAY_OF_WEEK) != today.getFirstDayOfWeek() ? 10 : 0);
    /**
     * The month total works the same way: 11 from the 2nd of the month on, and 1 on the 1st. The
     * rows from 40 days and a year back can never fall in this week or month, so their 100 and
     * 1000 only reach the to-date total.
     */
    private final long month = 1 + (today.get(Calendar.DAY_OF_MONTH) != 1 ? 10 : 0);

    @Before
    public void storeCounts() {
        // the helper is one instance for the whole run, as in one app process: start empty
        KegelCoachOpenHelper db = KegelCoachOpenHelper.getInstance(RuntimeEnvironment.getApplication());
        db.deleteKegelCountHistory();
        db.insertKegelCountHistoryItem(today, 1);
        db.insertKegelCountHistoryItem(yesterday, 10);
        // A month has at most 31 days, so 40 days back is always before the 1st of the current
        // month.
        db.insertKegelCountHistoryItem(shifted(Calendar.DAY_OF_MONTH, -40), 100);
        db.insertKegelCountHistoryItem(shifted(Calendar.YEAR, -1), 1000);
    }

    private Calendar shifted(int field, int amount) {
        Calendar day = (Calendar) today.clone();
        day.add(field, amount);
        return day;
    }

    /**
     * Totals are checked in screen order (today, week, month, to date) and compared as the shown
     * text, so formatting the number differently would fail.
     */
    private static void assertFields(Activity activity, long... expected) {
        int[] ids = {R.id.kegels_today, R.id.kegels_week, R.id.kegels_month, R.id.kegels_todate};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(Long.toString(expected[i]), ((TextView) activity.findViewById(ids[i])).getText().toString());
        }
    }

    /** Clicks a button of the confirm dialog that the last click opened. */
    private static void answer(int which, String label) {
        Button button = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
        // The label is checked first so the click lands on the intended answer. Idling afterwards
        // runs any work the button posted before the fields are read.
        assertEquals(label, button.getText().toString());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTodayWeekMonthAndToDateCounts() {
        Activity activity = Robolectric.buildActivity(ProgressActivity.class).setup().get();
        assertFields(activity, 1, week, month, 1111);
    }

    @Test
    public void resetsAskFirstThenClearTodayOrAll() {
        Activity activity = Robolectric.buildActivity(ProgressActivity.class).setup().get();

        Screens.click(activity, R.string.reset);
        answer(DialogInterface.BUTTON_NEGATIVE, "NO");
        Screens.click(activity, R.string.reset_today);
        answer(DialogInterface.BUTTON_NEGATIVE, "NO");
        // Declining either reset must leave all four totals unchanged.
        assertFields(activity, 1, week, month, 1111);

        Screens.click(activity, R.string.reset_today);
        answer(DialogInterface.BUTTON_POSITIVE, "YES");
        // Only today's 1 is removed: week and month each drop by one, and to date goes from 1111
        // to 1110.
        assertFields(activity, 0, week - 1, month - 1, 1110);

        Screens.click(activity, R.string.reset);
        answer(DialogInterface.BUTTON_POSITIVE, "YES");
        // A confirmed full reset clears every stored row, so all four totals read zero.
        assertFields(activity, 0, 0, 0, 0);
    }
}
