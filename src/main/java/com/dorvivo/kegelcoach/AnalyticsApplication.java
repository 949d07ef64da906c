/*
 * Keeps one lazily created Google Analytics tracker for the whole app and sends event and
 * exception hits through it. Each public method checks the debug flag first, so while it is true
 * no tracker is built and no hits are sent.
 */
package com.dorvivo.kegelcoach;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {

    private Tracker mTracker;
    private GoogleAnalytics analytics;

    // set to true to disable tracking
    private boolean debug = false;

    /**
     * Building the tracker early turns on automatic activity reports before any event is sent.
     */
    public void startTracking() {
        if (!debug) {
            getDefaultTracker();
        }
    }

    public void trackEvent(String category, String action, String label) {
        if (!debug) {
            Tracker t = getDefaultTracker();

            t.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        }
    }

    public void trackException(String description, boolean fatal) {
        if (!debug) {
            Tracker t = getDefaultTracker();

            t.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(description)
                    .setFatal(fatal)
                    .build());
        }
    }

    /**
     * Synchronized so that racing first calls create only one tracker. Every later call returns
     * the cached instance.
     */
    synchronized private Tracker getDefaultTracker() {
        if (mTracker == null) {
            analytics = GoogleAnalytics.getInstance(this);

            // Makes the library report activity starts and stops for this application on its own,
            // with no per-screen calls.
            analytics.enableAutoActivityReports(this);

            mTracker = analytics.newTracker(R.xml.ga_tracker);
        }

        return mTracker;
    }
}
