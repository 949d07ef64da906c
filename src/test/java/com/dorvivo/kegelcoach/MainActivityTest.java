/*
 * Robolectric tests of the launch screen. A first launch stays open on a welcome screen with two
 * buttons and starts nothing. A second launch built later in the same test is expected to finish
 * at once and hand on to Training. The welcome buttons open Settings with Training under it, or
 * Training alone.
 */
package com.dorvivo.kegelcoach;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstLaunchShowsWelcomeAndLaterLaunchGoesToTraining() {
        Activity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(first.isFinishing());
        // Screens.find matches only shown TextViews, so these checks fail if a button is hidden,
        // not just if it is missing.
        assertNotNull(Screens.find(first.getWindow().getDecorView(), first.getString(R.string.begin_scheduling)));
        assertNotNull(Screens.find(first.getWindow().getDecorView(), first.getString(R.string.start_training)));
        assertNull(shadowOf(first).getNextStartedActivity());

        // Built after the first launch in the same test, so it sees whatever that launch left
        // behind.
        Activity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(later.isFinishing());
        assertEquals(TrainingActivity.class.getName(), Screens.nextStarted(later));
    }

    @Test
    public void welcomeButtonsOpenSettingsOverItsParentAndTraining() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Screens.click(activity, R.string.begin_scheduling);
        // the newest start comes first: Settings, over its parent Training
        assertEquals(SettingsActivity.class.getName(), Screens.nextStarted(activity));
        assertEquals(TrainingActivity.class.getName(), Screens.nextStarted(activity));

        Screens.click(activity, R.string.start_training);
        assertEquals(TrainingActivity.class.getName(), Screens.nextStarted(activity));
        // Start training must queue exactly one start, so nothing is left after Training is taken
        // off the list.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
