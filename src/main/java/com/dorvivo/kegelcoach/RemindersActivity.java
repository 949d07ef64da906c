/*
 * Lists the stored reminders from the database helper in a ListView, opens the reminder editor
 * from the floating button, and deletes a reminder together with the alarms registered for it. The
 * list is rebuilt from the database on create, on resume and after each successful delete. When
 * the editor finishes with RESULT_OK, the time it returns is shown in a snackbar.
 */
package com.dorvivo.kegelcoach;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.dorvivo.kegelcoach.Data.KegelCoachOpenHelper;
import com.dorvivo.kegelcoach.Data.Reminder;
import com.dorvivo.kegelcoach.Receiver.AlarmReceiver;

import java.util.ArrayList;

public class RemindersActivity extends AppCompatActivity {

    private ListView listview;
    private AlarmManager am;
    private KegelCoachOpenHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminders);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        listview = (ListView) findViewById(R.id.reminders);

        am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        setFloatingAction();

        dbHelper = KegelCoachOpenHelper.getInstance(this);
        populateList();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here makes reminders added in the editor appear when the user comes back to
        // this screen.
        populateList();
    }

    /**
     * Handles a row's delete button, whose tag holds the reminder id set by RemindersAdapter. The
     * reminder is read before it is deleted so that its alert ids are still available. Alarms are
     * cancelled and the list refreshed only when the database delete succeeds.
     */
    public void onClickDelete(View v){
        long tag = Long.parseLong(v.getTag().toString());
        Reminder r = dbHelper.getReminder(tag);
        if(dbHelper.deleteReminder(tag)){
            cancelAlarm(r.AlertId);
            populateList();
        }
    }

    /**
     * For each id, builds a PendingIntent from the same receiver intent with that id as the
     * request code, so it matches the one used to schedule the alarm. It then cancels the alarm in
     * AlarmManager and cancels the PendingIntent itself.
     */
    private void cancelAlarm(Integer[] alertId){
        for(int id : alertId){
            Intent intent = new Intent(this, AlarmReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, intent, 0);
            am.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    private void populateList(){
        ArrayList<Reminder> rems = dbHelper.getReminders();
        RemindersAdapter adapter = new RemindersAdapter(this, rems);
        listview.setAdapter(adapter);
    }

    private void setFloatingAction(){
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(RemindersActivity.this, ReminderActivity.class);
                startActivityForResult(i, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the one the floating button uses to start the editor.
        if(requestCode == 0){
            if(resultCode == RESULT_OK){
                String time= data.getStringExtra("time");
                Snackbar.make(findViewById(R.id.reminders), "Alarm set for " + time,
                        Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }

        }
    }
}
