/*
 * Robolectric tests of the training screen, which is driven by a one-second timer on the main
 * looper. Before each test a short silent session is stored. Each test opens the screen, clicks
 * buttons by their text and advances time one second at a time. The tests check the phase order
 * (squeeze, relax, rest), the rep and set counters, that each squeeze adds one to today's stored
 * count, pause, resume and reset, vibration for the vibrate sound setting, the buttons that open
 * other screens, and the offline ad. The count helper is shared across the run, so counts are
 * compared with a value read before the session rather than with fixed numbers.
 */
package com.dorvivo.kegelcoach;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.dorvivo.kegelcoach.Data.KegelCoachOpenHelper;
import com.dorvivo.kegelcoach.Utils.OwnedPurchases;
import com.dorvivo.kegelcoach.Utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrainingActivityTest {
    /**
     * Kept so a test can pause and resume the same screen; open replaces it with a fresh screen.
     */
    private ActivityController<TrainingActivity> controller;
    private TrainingActivity activity;

    @Before
    public void smallSession() {
        // 2 sets of 2 reps, each phase 1 second, silent
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("pref_sets", 2).putInt("pref_reps", 2).putInt("pref_hold", 1)
                .putInt("pref_release", 1).putInt("pref_rest", 1).putString("pref_sound", "3").commit();
    }

    private void open() {
        controller = Robolectric.buildActivity(TrainingActivity.class).setup();
        activity = controller.get();
        // Runs whatever the screen posted while starting, before the test clicks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets n ticks of the one-second timer run, one second at a time. */
    private static void seconds(int n) {
        for (int i = 0; i < n; i++) {
            // Advancing the clock by a second fires the tick due in that second; the extra idle
            // runs whatever that tick posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private long todaysCount() {
        // Today's row, keyed by midnight today, which is the date the screen is expected to write
        // under.
        return KegelCoachOpenHelper.getInstance(activity).getKegelCountHistoryItem(Utils.getTodaysDate()).Count;
    }

    @Test
    public void sessionRunsPhasesRepsAndSetsAndCountsEachSqueeze() {
        open();
        long before = todaysCount();
        Screens.click(activity, R.string.start);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.squeeze), text(R.id.action));
        // Start shows squeeze at once and counts that first squeeze before any second passes.
        assertEquals(before + 1, todaysCount());
        seconds(1);
        // With one-second phases, a single tick moves from squeeze to relax.
        assertEquals(activity.getString(R.string.relax), text(R.id.action));
        // Ticks 2 to 4 run rep 2's squeeze and relax, then rest at the end of set 1.
        seconds(3);
        // the first set is done: rest, showing rep 2 of set 1
        assertEquals(activity.getString(R.string.rest), text(R.id.action));
        assertEquals("2", text(R.id.rep));
        assertEquals("1", text(R.id.sets));
        // Tick 5 ends the rest. Ticks 5 to 8 run set 2's two squeezes and relaxes, and tick 9
        // finishes the session.
        seconds(5);
        assertEquals(activity.getString(R.string.welldone), text(R.id.timer));
        assertEquals("2", text(R.id.sets));
        // Four squeezes in all (two reps in each of two sets), each added to today's count.
        assertEquals(before + 4, todaysCount());

        // a second training the same day adds to the same row
        open();
        Screens.click(activity, R.string.start);
        shadowOf(Looper.getMainLooper()).idle();
        // The new session's first squeeze goes to the same row, one above the four from before.
        assertEquals(before + 5, todaysCount());
    }

    @Test
    public void aSessionThatCrossesMidnightCountsTheNewDay() {
        // moving the default time zone 26 hours east stands in for the clock passing midnight
        TimeZone zone = TimeZone.getDefault();
        // Etc/GMT+12 is twelve hours behind UTC and Etc/GMT-14 is fourteen hours ahead, so the
        // switch moves local time 26 hours forward and today's date forward by at least one day.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        try {
            open();
            Screens.click(activity, R.string.start);
            shadowOf(Looper.getMainLooper()).idle();
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
            // Read after the switch, so this is the new day's count, not that of the row Start
            // wrote to.
            long before = todaysCount();
            seconds(2);
            assertEquals(activity.getString(R.string.squeeze), text(R.id.action));
            // Tick 2 is rep 2's squeeze, and it must land on the new day's row.
            assertEquals(before + 1, todaysCount());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void pauseOffersResumeAndResetAndAChangedSettingResets() {
        open();
        Screens.click(activity, R.string.start);
        shadowOf(Looper.getMainLooper()).idle();
        seconds(2);
        Screens.click(activity, R.string.pause);
        // Pausing hides Start and shows the pause options.
        assertEquals(View.GONE, activity.findViewById(R.id.start).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pauseLayout).getVisibility());
        seconds(5);
        // Five paused ticks must not advance the session: the rep shown is still 1.
        assertEquals("1", text(R.id.rep));

        Screens.click(activity, R.string.resume);
        shadowOf(Looper.getMainLooper()).idle();
        // Resume continues the session instead of restarting it, so a running phase shows rather
        // than the start text.
        assertEquals(activity.getString(R.string.relax), text(R.id.action));
        Screens.click(activity, R.string.pause);
        Screens.click(activity, R.string.reset);
        // Reset from the pause options returns to the start text with the rep count at 0.
        assertEquals(activity.getString(R.string.letsstart), text(R.id.timer));
        assertEquals("0", text(R.id.rep));

        // leaving with unchanged settings keeps the pause; a changed one resets the session
        Screens.click(activity, R.string.start);
        seconds(1);
        controller.pause().resume();
        // Leaving the screen and coming back with the same settings keeps the session, paused.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pauseLayout).getVisibility());
        controller.pause();
        // A changed rep count while the screen is away must make resume discard the session.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("pref_reps", 3).commit();
        controller.resume();
        assertEquals(View.GONE, activity.findViewById(R.id.pauseLayout).getVisibility());
        assertEquals(activity.getString(R.string.letsstart), text(R.id.timer));
    }

    @Test
    public void soundSettingVibratesOnlyWhenChosen() {
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        open();
        Screens.click(activity, R.string.start);
        seconds(1);
        // The silent sound setting "3" from setup must not vibrate.
        assertFalse(shadowOf(vibrator).isVibrating());

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_sound", "2").commit();
        open();
        Screens.click(activity, R.string.start);
        shadowOf(Looper.getMainLooper()).idle();
        // Sound setting "2" must start a 500 ms vibration as soon as the session starts.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void buttonsOpenTheirScreensAndHelpShowsHowTo() {
        open();
        Screens.click(activity, R.string.settings);
        assertEquals(SettingsActivity.class.getName(), Screens.nextStarted(activity));
        Screens.click(activity, R.string.reminders);
        assertEquals(RemindersActivity.class.getName(), Screens.nextStarted(activity));
        Screens.click(activity, R.string.progress);
        assertEquals(ProgressActivity.class.getName(), Screens.nextStarted(activity));

        Screens.click(activity, R.string.help);
        shadowOf(Looper.getMainLooper()).idle();
        // The help dialog is looked up by the tag the screen shows it under; dismissing it must
        // remove it from the fragment manager.
        DialogFragment help = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("test");
        TextView helpText = help.getView().findViewById(R.id.helpText);
        assertTrue(helpText.getText().toString().startsWith("Find the muscles."));
        help.getView().findViewById(R.id.dismiss).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("test"));
    }

    @Test
    public void failedAdShowsOfflineAnimationUnlessNoAdsIsOwned() {
        open();
        View offlineAd = activity.findViewById(R.id.offlineAd);
        assertEquals(View.VISIBLE, offlineAd.getVisibility());
        // The ad does not load here, so the offline view must show with its frame animation
        // running.
        assertTrue(((AnimationDrawable) offlineAd.getBackground()).isRunning());

        OwnedPurchases.own("ad_removal");
        try {
            open();
            assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
            // Once the ad-removal item is owned, both the ad view and the offline view must be
            // hidden.
            assertEquals(View.GONE, activity.findViewById(R.id.offlineAd).getVisibility());
        } finally {
            // Disowning in finally keeps later tests running with ads even when an assertion
            // fails.
            OwnedPurchases.disown("ad_removal");
        }
    }
}
