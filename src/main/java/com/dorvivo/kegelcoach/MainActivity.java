/*
 * Launcher screen that starts Crashlytics and analytics, then checks a flag in the "appcache"
 * preferences. On the very first launch it stores the flag and shows its welcome layout with
 * scheduling and training buttons. On every later launch it forwards straight to TrainingActivity
 * and finishes itself.
 */
package com.dorvivo.kegelcoach;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is initialized before any layout work, so failures that follow are
        // captured.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);

        ((AnalyticsApplication) getApplication()).startTracking();

        //second start
        SharedPreferences settings = getSharedPreferences(getString(R.string.appcache), MODE_PRIVATE);
        String activityKey = "activity_executed";
        // The flag is written only in the else branch below, so only the very first launch shows
        // this screen.
        if (settings.getBoolean(activityKey, false)) {
            startActivity(new Intent(this, TrainingActivity.class));
            // Finishing removes this activity, so Back from training does not return to the
            // welcome screen.
            finish();
        }
        else {
            //first start
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(activityKey, true);
            editor.apply();
        }
    }

    // on clicking begin scheduling action
    public void onClickBeginScheduling(View view) {
        Intent intent = new Intent(MainActivity.this, SettingsActivity.class);

        // start settings activity
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(MainActivity.this);
        // Adds SettingsActivity's declared parent chain to the stack, so Up and Back navigate
        // through its parents.
        stackBuilder.addNextIntentWithParentStack(intent);
        stackBuilder.startActivities();
    }

    // on clicking start training action
    public void onClickStartTraining(View view) {
        // start training activity
        startActivity(new Intent(MainActivity.this, TrainingActivity.class));
    }
}
