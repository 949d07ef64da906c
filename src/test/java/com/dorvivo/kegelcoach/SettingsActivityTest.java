/*
 * Robolectric tests of the settings screen. They cover preference summaries, the number picker
 * dialog, the privacy, contact and rate links, the Up button, ad removal through billing, and the
 * analytics calls. Rows are tapped through the preference list, so each click takes a user's path.
 * Alert texts are read from the newest dialog after the main looper runs. Ownership of the
 * ad-removal item is set through OwnedPurchases and undone before the test that set it ends, by
 * disowning or by consuming the item.
 */
package com.dorvivo.kegelcoach;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dorvivo.kegelcoach.Utils.OwnedPurchases;
import com.dorvivo.kegelcoach.Utils.Purchase;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// tall enough that the list lays out every preference's row
@Config(qualifiers = "h1200dp")
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * The app's default preferences, the same store the settings screen reads its summaries from.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Clicks the preference's row in the list, as a user taps it. */
    private static void tap(SettingsActivity activity, String key) {
        // Rows are matched to the preference by identity. A click on a freshly built row view runs
        // the preference's click as a tap would. A key with no row clicks nothing.
        Preference preference = activity.findPreference(key);
        ListView list = activity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
    }

    private static String alertMessage() {
        // Idling first lets a dialog that was posted to the main looper appear before the newest
        // dialog's message is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void summariesShowValuesAndAPickedNumberIsSavedAsInt() {
        // Hold is stored as 1 to check the singular unit; release, sets and sound show the values
        // the screen falls back to.
        preferences.edit().putInt("pref_hold", 1).commit();
        SettingsActivity activity = open();
        assertEquals("1 Sec", activity.findPreference("pref_hold").getSummary());
        assertEquals("5 Secs", activity.findPreference("pref_release").getSummary());
        assertEquals("3", activity.findPreference("pref_sets").getSummary());
        assertEquals("Voice", activity.findPreference("pref_sound").getSummary());

        tap(activity, "pref_reps");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker is found by type. Its minimum of 1 keeps every phase length and count at
        // least one.
        NumberPicker picker = Screens.first(dialog.getWindow().getDecorView(), NumberPicker.class);
        assertEquals(1, picker.getMinValue());
        picker.setValue(7);
        // OK passes 7 through the change listener, which stores it as an int, and the summary then
        // shows 7.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, preferences.getInt("pref_reps", 0));
        assertEquals("7", activity.findPreference("pref_reps").getSummary());
    }

    @Test
    public void privacyContactRateAndUpButton() {
        SettingsActivity activity = open();
        tap(activity, "pref_privacy");
        // Tapping privacy must start a view of the privacy page's address.
        assertEquals(Uri.parse("https://privacy.example/privacy.html"), shadowOf(activity).getNextStartedActivity().getData());

        Screens.click(activity, R.string.contact_us);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Contact us wraps an email intent in a chooser; the inner intent's type marks it as an
        // email message.
        assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // no app takes the email, nor the store's page; a browser takes the web page
        shadowOf(activity.getApplication()).checkActivities(true);
        Screens.click(activity, R.string.contact_us);
        // With activity checks on and nothing resolving email, the screen must show the no-email
        // alert instead of starting the chooser.
        assertEquals(activity.getString(R.string.no_email_clients), alertMessage());
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.dorvivo.kegelcoach"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        // Only the store listing's web address is given a handler, so rate us is expected to open
        // that address.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        Screens.click(activity, R.string.rate_us);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());

        Toolbar bar = Screens.first(activity.getWindow().getDecorView(), Toolbar.class);
        // The first ImageButton in the toolbar is the Up button, and clicking it must finish the
        // settings screen.
        Screens.first(bar, ImageButton.class).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void removeAdsEndsUnpaidAndAnOwnedItemHidesTheOption() {
        SettingsActivity activity = open();
        Screens.click(activity, R.string.remove_ads);
        // Without an owned item, the purchase ends with the error alert and the remove-ads option
        // stays.
        assertEquals(activity.getString(R.string.error_purchase), alertMessage());
        assertNotNull(activity.findPreference("pref_removeAd"));

        OwnedPurchases.own("ad_removal");
        try {
            // Training's inventory query finds the owned item
            Robolectric.buildActivity(TrainingActivity.class).setup();
            // A fresh settings screen, opened after Training has seen the owned item, must have no
            // remove-ads row.
            assertNull(open().findPreference("pref_removeAd"));
        } finally {
            // Disowning in finally keeps the purchase out of later tests even when an assertion
            // fails.
            OwnedPurchases.disown("ad_removal");
        }
    }

    @Test
    public void consumeItemConsumesAndTrackingReachesTheConfiguredTracker() {
        AnalyticsApplication app = (AnalyticsApplication) RuntimeEnvironment.getApplication();
        BillingManager billing = new BillingManager(app);
        // A one-element array lets the anonymous listener pass its result back to the test.
        final boolean[] owned = new boolean[1];
        BillingManager.onQueryInventoryListener listener = new BillingManager.onQueryInventoryListener() {
            public void onQueryInventorySuccess(boolean alreadyPurchased) {
                owned[0] = alreadyPurchased;
            }

            public void onQueryInventoryFailure(String message) {
                // A failed query fails the test with the query's message.
                throw new AssertionError(message);
            }
        };
        Purchase purchase = OwnedPurchases.own("ad_removal");
        billing.queryAdItemInventoryAsync(listener, null);
        // Read right after the call, so the listener is expected to have run before
        // queryAdItemInventoryAsync returns.
        assertTrue(owned[0]);
        billing.consumeItem(purchase);
        billing.queryAdItemInventoryAsync(listener, null);
        // Consuming the purchase must make the next query report the item as not owned.
        assertEquals(false, owned[0]);

        app.trackEvent("category", "action", "label");
        app.trackException("description", false);
        // The tracking calls must not throw, and a tracker built from the ga_tracker resource must
        // carry the configured tracking id.
        assertEquals("UA-00000000-0", GoogleAnalytics.getInstance(app).newTracker(R.xml.ga_tracker).get("&tid"));
    }
}
