/*
 * Stores reminders and per-entry exercise counts in one SQLite database. A single shared helper
 * comes from getInstance, and SQLiteOpenHelper calls onCreate or onUpgrade the first time a
 * database is opened. Read methods run raw queries and turn each row into a KegelCount or a
 * Reminder, while write methods pass ContentValues and return a row id or a row count. Reminder
 * days are packed into a seven-bit integer by insertReminder and unpacked the same way by
 * getReminder and getReminders, so those three must stay in step.
 */
package com.dorvivo.kegelcoach.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvivo.kegelcoach.Utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class KegelCoachOpenHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, and onUpgrade only
     * acts on versions below 10.
     */
    private static final int DATABASE_VERSION = 10;
    private static final String DATABASE_NAME = "kegelcoach.db";

    private static final String REMINDERS_TABLE = "reminders";
    private static final String ID_COL = "id";
    private static final String HOUR_COL = "hour";
    private static final String MIN_COL = "minute";
    private static final String MERIDIAN_COL = "meridian";
    private static final String DAYS_COL = "days";
    private static final String ALERTID_COL = "alertid";


    private static final String KEGELS_TABLE = "KegelCount";
    private static final String DATECOMPLETED_COL = "datecompleted";
    private static final String KEGELCOUNT_COL = "count";

    /**
     * The id column is an integer primary key, so SQLite assigns it on insert; days holds the
     * bitmask and alertid holds the string form of the alert id array.
     */
    private static final String CREATE_REMINDERS = String.format("CREATE TABLE %s (%s %s, %s %s,%s %s,%s %s,%s %s,%s %s)",
            REMINDERS_TABLE, ID_COL, "integer primary key", HOUR_COL, "integer", MIN_COL, "integer", MERIDIAN_COL, "text", ALERTID_COL,"text",DAYS_COL,"integer");

    /**
     * Holds two statements joined by "; ", and onCreate and onUpgrade split on exactly that
     * separator, so changing it would pass both statements to one execSQL call.
     */
    private static final String CREATE_KEGELCOUNT = String.format("CREATE TABLE %s (%s integer primary key, %s integer, %s integer); CREATE INDEX datecompleted_index ON %s (%s);",
            KEGELS_TABLE, ID_COL,DATECOMPLETED_COL,KEGELCOUNT_COL, KEGELS_TABLE,DATECOMPLETED_COL);


    /**
     * One helper per process, so every caller shares the same open database.
     */
    private static KegelCoachOpenHelper mInstance = null;

    public static KegelCoachOpenHelper getInstance(Context ctx) {

        if (mInstance == null) {
            // The application context is kept rather than the caller's, so the long-lived instance
            // does not hold on to an Activity.
            mInstance = new KegelCoachOpenHelper(ctx.getApplicationContext());
        }
        return mInstance;
    }

    private KegelCoachOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_REMINDERS);
        // execSQL runs one statement, so the table and its index are run one at a time
        for (String sql : CREATE_KEGELCOUNT.split("; ")) db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases older than version 10 only get the count table and its index added; the
        // reminders table is left as it is, and versions 10 and up change nothing.
        if (oldVersion < 10){
            for (String sql : CREATE_KEGELCOUNT.split("; ")) db.execSQL(sql);
        }
    }

    /**
     * Returns rows newest first, each time value turned into a Calendar in the default time zone;
     * on an empty table moveToFirst fails, isAfterLast is true and an empty list comes back.
     */
    public KegelCountList getKegelCountHistory() {
        KegelCountList result = new KegelCountList();

        SQLiteDatabase db = getReadableDatabase();
        String sql = "select * from " + KEGELS_TABLE + " order by " + DATECOMPLETED_COL +" DESC";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex(DATECOMPLETED_COL)));
            long id = cursor.getLong(cursor.getColumnIndex(ID_COL));
            long count = cursor.getLong(cursor.getColumnIndex(KEGELCOUNT_COL));
            KegelCount kegelCnt = new KegelCount(id,cal,count);
            result.add(kegelCnt);
            cursor.moveToNext();
        }
        cursor.close();

        return result;
    }

    /**
     * Matches the stored milliseconds exactly, so the caller must pass the same value that was
     * inserted; with no match the result has Id 0, Count 0 and a null DateCompleted, and with
     * several matches only the first row is used.
     */
    public KegelCount getKegelCountHistoryItem(Calendar dateCompleted) {
        KegelCount result = new KegelCount();

        SQLiteDatabase db = getReadableDatabase();
        String sql = "select * from " + KEGELS_TABLE + " where "+DATECOMPLETED_COL+" = " + dateCompleted.getTimeInMillis();
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            long id = cursor.getLong(cursor.getColumnIndex(ID_COL));
            long count = cursor.getLong(cursor.getColumnIndex(KEGELCOUNT_COL));
            result = new KegelCount(id,dateCompleted,count);
        }
        cursor.close();

        return result;
    }

    /**
     * Returns the number of rows changed, which is 0 when no row has that id.
     */
    public int updateKegelCountHistoryItem(long id, long count) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEGELCOUNT_COL, count);

        int updated = db.update(KEGELS_TABLE, values, ID_COL + " = ? ", new String[]{Long.toString(id)});

        return updated;
    }

    /**
     * Nothing makes datecompleted unique, so a second insert with the same time adds another row;
     * the return is the new row id, or -1 if the insert fails.
     */
    public long insertKegelCountHistoryItem(Calendar dateCompleted, long count) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEGELCOUNT_COL, count);
        values.put(DATECOMPLETED_COL,dateCompleted.getTimeInMillis());

        long inserted = db.insert(KEGELS_TABLE, null, values);

        return inserted;
    }

    /**
     * Removes every count row and returns true only if at least one was deleted, so an empty table
     * gives false.
     */
    public boolean deleteKegelCountHistory() {
        SQLiteDatabase db = getWritableDatabase();

        return (db.delete(KEGELS_TABLE, null, null) > 0);
    }

    /**
     * With no matching row the default Reminder comes back, whose Days and AlertId are null.
     */
    public Reminder getReminder(long id) {
        SQLiteDatabase db = getReadableDatabase();
        String sql = "select * from " + REMINDERS_TABLE + " where Id=" + id;
        Cursor cursor = db.rawQuery(sql, null);
        Reminder result = new Reminder();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            byte daysFlag = (byte)cursor.getInt(cursor.getColumnIndex(DAYS_COL));
            ArrayList<Boolean> daysList = new ArrayList<Boolean>();
            // Reads bit 6 down to bit 0 into list positions 0 to 6, e.g. a stored 65 (binary
            // 1000001) gives true at positions 0 and 6 only.
            for (int i=6;i>=0;i--)
                daysList.add(((daysFlag >> i)&1)==1);
            result = new Reminder(cursor.getInt(cursor.getColumnIndex(ID_COL))
                        ,cursor.getInt(cursor.getColumnIndex(HOUR_COL))
                        ,cursor.getInt(cursor.getColumnIndex(MIN_COL))
                        ,cursor.getString(cursor.getColumnIndex(MERIDIAN_COL)),
                        daysList.toArray(new Boolean[daysList.size()]),
                        Utils.convertStringToArray(cursor.getString(cursor.getColumnIndex(ALERTID_COL))));
        }
        cursor.close();

        return result;
    }
    /**
     * Sorts by the meridian text first, so "AM" rows come before "PM", then by hour as a number,
     * which puts hour 12 after hour 11 within each half.
     */
    public ArrayList<Reminder> getReminders() {
        ArrayList<Reminder> result = new ArrayList<Reminder>();

        SQLiteDatabase db = getReadableDatabase();
        String sql = "select * from " + REMINDERS_TABLE + " order by "+MERIDIAN_COL+","+HOUR_COL+","+MIN_COL+" ASC";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            byte daysFlag = (byte)cursor.getInt(cursor.getColumnIndex(DAYS_COL));
            ArrayList<Boolean> daysList = new ArrayList<Boolean>();
            for (int i=6;i>=0;i--)
                daysList.add(((daysFlag >> i)&1)==1);

            int hour = cursor.getInt(cursor.getColumnIndex(HOUR_COL));
            String strAlertIds = cursor.getString(cursor.getColumnIndex(ALERTID_COL));
            Reminder reminder = new Reminder(cursor.getInt(cursor.getColumnIndex(ID_COL))
                                            ,hour,cursor.getInt(cursor.getColumnIndex(MIN_COL))
                                            ,cursor.getString(cursor.getColumnIndex(MERIDIAN_COL)),
                                            daysList.toArray(new Boolean[daysList.size()]),
                                            Utils.convertStringToArray(strAlertIds));
            result.add(reminder);
            cursor.moveToNext();
        }
        cursor.close();

        return result;
    }

    /**
     * Returns true only if a row with that id existed and was removed.
     */
    public boolean deleteReminder(long Id) {
        SQLiteDatabase db = getWritableDatabase();

        return (db.delete(REMINDERS_TABLE, ID_COL + " = ? ", new String[]{Long.toString(Id)}) > 0);
    }

    public long insertReminder(int hour, int minute, String meridian, boolean[] dayFlags, Integer[] alertIds) {
        SQLiteDatabase db = getWritableDatabase();

        // Pack the day flags into a bitmask, first day in the highest bit
        byte daysFlag=0;
        // Flag i goes to bit 6 - i, so seven flags with only the first and last set pack to 64 | 1
        // = 65; at most seven flags fit the bits read back.
        for (int i = 0; i< dayFlags.length;i++)
            daysFlag |= (dayFlags[i] ? 1 : 0) << (6 - i);

        ContentValues values = new ContentValues();
        values.put(HOUR_COL, hour);
        values.put(MIN_COL, minute);
        values.put(MERIDIAN_COL, meridian);
        values.put(DAYS_COL,daysFlag);
        // Stored as text and turned back into an array with Utils.convertStringToArray when read.
        values.put(ALERTID_COL, Utils.convertArrayToString(alertIds));

        long inserted = db.insert(REMINDERS_TABLE, null, values);

        return inserted;
    }
}
