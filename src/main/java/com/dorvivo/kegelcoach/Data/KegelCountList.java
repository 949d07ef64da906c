/*
 * A list of count rows that adds up totals for today, the current week, the current month and all
 * time. Each method reads the current time from Calendar.getInstance() when called and scans the
 * whole list, comparing calendar fields in the default time zone and locale.
 */
package com.dorvivo.kegelcoach.Data;

import java.util.ArrayList;
import java.util.Calendar;

public class KegelCountList extends ArrayList<KegelCount> {
    /**
     * Returns the Count of the first row whose year, month and day match today, without adding
     * later matches; on a list from getKegelCountHistory that is the newest row for today, and 0
     * when none matches.
     */
    public long GetKegelCountToday(){
        Calendar today = Calendar.getInstance();
        for (KegelCount kc :this ){
            if (today.get(Calendar.YEAR) == kc.DateCompleted.get(Calendar.YEAR)){
                if (today.get(Calendar.MONTH) == kc.DateCompleted.get(Calendar.MONTH))
                {
                    if(today.get(Calendar.DAY_OF_MONTH) == kc.DateCompleted.get(Calendar.DAY_OF_MONTH))
                    {
                        return kc.Count;
                    }
                }
            }

        }
        return 0;
    }
    /**
     * Weeks are compared by WEEK_OF_YEAR plus the year that week belongs to, so the week boundary
     * follows the default locale's first day of week.
     */
    public long GetKegelCountWeek(){
        long result = 0;
        Calendar today = Calendar.getInstance();
        int thisweek = today.get(Calendar.WEEK_OF_YEAR);
        int cmpyear = weekYear(today);

        for (KegelCount kc :this ){
            int cmpweek = kc.DateCompleted.get(Calendar.WEEK_OF_YEAR);
            int fetchyear = weekYear(kc.DateCompleted);
            // Both the week number and its week-year must match, so a 30 December that falls in
            // week 1 counts with 2 January of the next year, not with week 1 of its own year.
            if (thisweek==cmpweek && cmpyear==fetchyear){
                result += kc.Count;
            }
        }
        return result;
    }
    /**
     * Late December days in week 1 belong to the next year, early January days in week 52 or 53
     * to the last one.
     */
    private static int weekYear(Calendar date){
        int week = date.get(Calendar.WEEK_OF_YEAR), month = date.get(Calendar.MONTH);
        // Example: 1 January in week 52 gives the year before; the threshold of 50 covers both
        // week 52 and week 53.
        return date.get(Calendar.YEAR) + (month == Calendar.DECEMBER && week == 1 ? 1 : month == Calendar.JANUARY && week > 50 ? -1 : 0);
    }
    /**
     * Adds the counts of rows whose calendar month and year both match the current ones.
     */
    public long GetKegelCountMonth(){
        long result = 0;
        Calendar today = Calendar.getInstance();
        int thismonth = today.get(Calendar.MONTH);
        int cmpyear = today.get(Calendar.YEAR);

        for (KegelCount kc :this ){
            int cmpmonth = kc.DateCompleted.get(Calendar.MONTH);
            int fetchyear = kc.DateCompleted.get(Calendar.YEAR);
            if (thismonth==cmpmonth && cmpyear==fetchyear){
                result += kc.Count;
            }
        }
        return result;
    }
    /**
     * Adds every row's count, whatever its date.
     */
    public long GetKegelCountToDate(){
        long result = 0;

        for (KegelCount kc :this ){
                result += kc.Count;
        }
        return result;
    }
}
