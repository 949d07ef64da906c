/*
 * Plain holder for one stored reminder: hour, minute and AM/PM text, seven day flags, and the
 * alarm request codes taken one per enabled day.
 */
package com.dorvivo.kegelcoach.Data;

public class Reminder {
    public Reminder(long id, int hour, int mins, String merdian, Boolean[] days, Integer[] alertIds) {
        Id = id;
        Hour = hour;
        Mins = mins;
        Merdian = merdian;
        Days = days;
        AlertId = alertIds;
    }

    public Reminder() {
    }

    public Boolean[] Days;
    public int Hour;
    public int Mins;
    public long Id;
    public Integer[] AlertId;
    public String Merdian;
}
