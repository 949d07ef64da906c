/*
 * Plain holder for one count row: its row id, completion time and count, kept in public fields.
 */
package com.dorvivo.kegelcoach.Data;

import java.util.Calendar;

public class KegelCount {

    public KegelCount() {
    }
    public KegelCount(long id, Calendar dateCompleted, long count) {
        Id = id;
        DateCompleted = dateCompleted;
        Count = count;
    }

    public Calendar DateCompleted;
    public long Count;
    public long Id;
}
