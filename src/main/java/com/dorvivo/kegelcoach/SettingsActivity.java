/*
 * Shows the general preferences with each value mirrored in its summary, puts a toolbar with an up
 * button above the list, and offers contact, rate, privacy and remove-ads actions. Summaries are
 * filled once at creation from the stored values and again on every change, through the same
 * listener. A BillingManager created in onCreate handles the no-ads purchase. It gets the first
 * chance at activity results, its success callback removes the remove-ads entry, and it is
 * disposed in onDestroy.
 */
package com.dorvivo.kegelcoach;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvivo.kegelcoach.Utils.Utils;

public class SettingsActivity extends PreferenceActivity
        implements Preference.OnPreferenceChangeListener{

    private BillingManager billingManager;

    /**
     * Setup failures are only reported to analytics; no message is shown to the user.
     */
    private BillingManager.onInAppBillingSetupListener inAppBillingSetupListener
            = new BillingManager.onInAppBillingSetupListener() {

        @Override
        public void onInAppBillingSetupFailure(String error) {
            ((AnalyticsApplication) getApplication()).trackException(error, false);
        }
    };

    private BillingManager.onPurchaseItemListener onPurchaseItemListener
            = new BillingManager.onPurchaseItemListener() {

        @Override
        public void onPurchaseItemSuccess() {
            // Removes the remove-ads entry once the purchase completes, the same as onCreate does
            // for a user who has already bought it.
            hideAdsPreference();
        }

        @Override
        public void onPurchaseItemFailure(String error) {
            ((AnalyticsApplication) getApplication()).trackException(error, false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_general);

        // Each call registers this activity as the change listener and fills the summary from the
        // stored value.
        bindPreferenceSummaryToValue(findPreference("pref_sets"));
        bindPreferenceSummaryToValue(findPreference("pref_reps"));
        bindPreferenceSummaryToValue(findPreference("pref_release"));
        bindPreferenceSummaryToValue(findPreference("pref_hold"));
        bindPreferenceSummaryToValue(findPreference("pref_rest"));
        bindPreferenceSummaryToValue(findPreference("pref_sound"));

        billingManager = new BillingManager(this);

        if (billingManager.userPurchasedNoAdItem()) {
            hideAdsPreference();
        }

        Preference pp = findPreference("pref_privacy");
        pp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/privacy.html")));
                return true;
            }
        });
    }

    private void hideAdsPreference() {
        // The entry is looked up by key and removed from the root screen, so it must be a direct
        // child of that screen.
        getPreferenceScreen().removePreference(findPreference("pref_removeAd"));
    }

    public void ContactUs(View v){
        ((AnalyticsApplication) getApplication()).trackEvent("contactUs", "click", "help");
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email. If no such app
        // exists, an error alert is shown instead.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        String subject = getString(R.string.helpsupport);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        }
        catch (ActivityNotFoundException no){
            Utils.showErrorAlert(this, getString(R.string.no_email_clients));
        }
    }

    public void RateUs(View v){
        ((AnalyticsApplication) getApplication()).trackEvent("rateus", "click", "rate us");
        try {
            // The market scheme opens the store app. If none is installed,
            // ActivityNotFoundException leads to the store's web page instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dorvivo.kegelcoach")));
        }
        catch (ActivityNotFoundException no){
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.dorvivo.kegelcoach")));
        }
    }

    public void removeAd(View v){
        ((AnalyticsApplication) getApplication()).trackEvent("billing", "click", "remove ads");
        // Both listeners are passed so that purchase results and setup failures reach the
        // callbacks above.
        billingManager.purchaseNoAdItem(this, onPurchaseItemListener, inAppBillingSetupListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when the result belongs to the billing flow. Only
        // results it does not claim are passed to the superclass.
        if(!billingManager.handleActivityResult(requestCode, resultCode, data)){
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        billingManager.dispose();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Attach our custom toolbar to the layout
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        // The list's third ancestor is taken as the root LinearLayout of the PreferenceActivity
        // layout, and the cast fails if the layout is nested differently. The toolbar is inflated
        // with attachToRoot false and then added at index 0, which places it above the list rather
        // than at the end.
        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
        root.addView(bar, 0); // insert at top

        // Hook up the up button
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up button only finishes this activity, which returns the user to whatever
                // screen started it.
                finish();
            }
        });
    }

    /**
     * Registering the listener first and then calling onPreferenceChange directly reuses the
     * change path to set the initial summary; nothing is written to storage here.
     * NumberPickerPreference values are read as ints, falling back to R.integer.pref_default. All
     * other preferences are read as strings, falling back to an empty string.
     */
    private void bindPreferenceSummaryToValue(Preference preference){
        preference.setOnPreferenceChangeListener(this);
        if(preference instanceof  NumberPickerPreference){
            NumberPickerPreference numpicker = (NumberPickerPreference) preference;
            onPreferenceChange(
                    numpicker,
                    PreferenceManager.getDefaultSharedPreferences(numpicker.getContext())
                    .getInt(preference.getKey(), getResources().getInteger(R.integer.pref_default)));
        }
        else {
            onPreferenceChange(
                    preference,
                    PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                            .getString(preference.getKey(), ""));
        }
    }

    /**
     * A ListPreference shows the entry label for the value and keeps its old summary when the
     * value matches no entry (index -1). Hold, release and rest get a seconds unit: "1" gives "1
     * Sec" and "5" gives "5 Secs". Any other key shows the raw value. The method always returns
     * true, so every change is accepted and saved.
     */
    private boolean updateSummary(Preference preference, Object value){
        String stringVal = value.toString();
        if(preference instanceof ListPreference){
            ListPreference list = (ListPreference) preference;
            int index = list.findIndexOfValue(stringVal);
            if(index >= 0){
                preference.setSummary(list.getEntries()[index]);
            }
        }
        else if (preference.getKey().equals("pref_hold") || preference.getKey().equals("pref_release") || preference.getKey().equals("pref_rest")) {
            preference.setSummary(String.format("%s %s", stringVal, stringVal.equals("1") ? "Sec" : "Secs"));
        }
        else {
            preference.setSummary(stringVal);
        }
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        return updateSummary(preference, value);
    }
}
