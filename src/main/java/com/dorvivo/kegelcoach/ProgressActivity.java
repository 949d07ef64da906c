package com.dorvivo.kegelcoach;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dorvivo.kegelcoach.Data.KegelCoachOpenHelper;
import com.dorvivo.kegelcoach.Data.KegelCount;
import com.dorvivo.kegelcoach.Data.KegelCountList;
import com.dorvivo.kegelcoach.Utils.Utils;

public class ProgressActivity extends AppCompatActivity {
    private TextView kegelsToday;
    private TextView kegelsWeek;
    private TextView kegelsMonth;
    private TextView kegelsTodate;
    private KegelCoachOpenHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // get handles to all the elements
        kegelsToday = (TextView)findViewById(R.id.kegels_today);
        kegelsWeek = (TextView)findViewById(R.id.kegels_week);
        kegelsMonth = (TextView)findViewById(R.id.kegels_month);
        kegelsTodate = (TextView)findViewById(R.id.kegels_todate);

        dbHelper = KegelCoachOpenHelper.getInstance(this);

        // show values
        DisplayFields();
    }

    /**
     *  Display Database field contents
     */
    private void DisplayFields() {
        // get all items in the history table
        KegelCountList kegelCountList = dbHelper.getKegelCountHistory();

        // display history items
        kegelsToday.setText(Long.toString(kegelCountList.GetKegelCountToday()));
        kegelsWeek.setText(Long.toString(kegelCountList.GetKegelCountWeek()));
        kegelsMonth.setText(Long.toString(kegelCountList.GetKegelCountMonth()));
        kegelsTodate.setText(Long.toString(kegelCountList.GetKegelCountToDate()));
    }

    public void onClickReset(View view) {
        // show a confirm dialog box
        new AlertDialog.Builder(this)
                // set dialog title
                .setTitle("Confirm")
                // set dialog message
                .setMessage("This will delete all your progress data. Are you sure you want to continue?")
                // make the dialog cancelable
                .setCancelable(true)
                // positive button
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // reset the history
                        dbHelper.deleteKegelCountHistory();
                        DisplayFields();
                    }
                })
                // negative button
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // dismiss dialog and do nothing
                    }
                })
                // display the dialog
                .show();
    }

    public void onClickResetToday(View view) {
        // show a confirm dialog box
        new AlertDialog.Builder(this)
                // set dialog title
                .setTitle("Confirm")
                // set dialog message
                .setMessage("This will delete today's progress data. Are you sure you want to continue?")
                // make the dialog cancelable
                .setCancelable(true)
                // positive button
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // get today's history item
                        KegelCount kegelCount = dbHelper.getKegelCountHistoryItem(Utils.getTodaysDate());
                        if (kegelCount.Id > 0) {
                            // reset kegel count to zero
                            dbHelper.updateKegelCountHistoryItem(kegelCount.Id, 0L);

                            DisplayFields();
                        }
                    }
                })
                // negative button
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // dismiss dialog and do nothing
                    }
                })
                // display the dialog
                .show();
    }
}
