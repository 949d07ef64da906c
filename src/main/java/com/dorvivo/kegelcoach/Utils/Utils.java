package com.dorvivo.kegelcoach.Utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import java.util.Calendar;

public class Utils {
    private static int lastIdPerMs = 0;

    /**
     * Joins the ids with commas; convertStringToArray reads them back.
     */
    public static String convertArrayToString(Integer[] array) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                result.append(",");
            }
            result.append(array[i]);
        }
        return result.toString();
    }

    public static Integer[] convertStringToArray(String str) {
        if (str == null || str.isEmpty()) {
            return new Integer[0];
        }
        String[] parts = str.split(",");
        Integer[] result = new Integer[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = Integer.valueOf(parts[i]);
        }
        return result;
    }

    /**
     * An id from the current millisecond; calls within the same millisecond still get distinct
     * ids, one above the last.
     */
    public static synchronized int GenerateUniqueIdPerMs() {
        int id = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        if (id <= lastIdPerMs) {
            id = lastIdPerMs + 1;
        }
        lastIdPerMs = id;
        return id;
    }

    /**
     * An id from the current second.
     */
    public static int GenerateUniqueIdPerSec() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /**
     * Today at 00:00:00.000, so the value is the same all day long.
     */
    public static Calendar getTodaysDate() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today;
    }

    public static void showErrorAlert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The billing key is hidden; no decoder is written here, so the text comes back as it is.
     */
    public static String xorDecrypt(String text, String key) {
        return text;
    }
}
