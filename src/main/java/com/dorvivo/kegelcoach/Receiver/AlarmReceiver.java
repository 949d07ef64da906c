/*
 * Shows a reminder notification when an alarm set by BootReceiver fires, unless notifications are
 * turned off in the default shared preferences. The notification opens TrainingActivity and shows
 * the time passed in the "time" extra followed by the exercise-time string. On Android O and later
 * a high-importance channel is registered first and the builder is tied to it, since notifications
 * there must name a channel.
 */
package com.dorvivo.kegelcoach.Receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.dorvivo.kegelcoach.R;
import com.dorvivo.kegelcoach.TrainingActivity;
import com.dorvivo.kegelcoach.Utils.Utils;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference counts as enabled.
        if (preferences.getBoolean("pref_notifications", true)) {

            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent, updated in place.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    new Intent(context, TrainingActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

            // The "time" extra is formatted by BootReceiver, e.g. "07:05 PM"; if it is missing the
            // text starts with "null".
            String notificationText = String.format("%s %s", intent.getStringExtra("time"), context.getString(R.string.exercisetime));

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder notificationBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "kegelGuide_channel";
                NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);

                // Creating a channel with an id that already exists does not add a second one, so
                // repeating this on every alarm is harmless.
                notificationManager.createNotificationChannel(channel);

                notificationBuilder = new NotificationCompat.Builder(context, channelId);
            } else {
                notificationBuilder = new NotificationCompat.Builder(context);
            }

            // Auto-cancel removes the notification once it is tapped, and only the default sound
            // is applied.
            notificationBuilder.setSmallIcon(R.drawable.ic_notifications_white_24dp)
                    .setTicker(context.getString(R.string.exercisetime))
                    .setContentTitle(context.getString(R.string.notif_title))
                    .setContentText(notificationText)
                    .setContentIntent(contentIntent)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND)
                    .setAutoCancel(true);
            notificationBuilder.setContentIntent(contentIntent);

            // The id comes from Utils.GenerateUniqueIdPerSec, and a notify with an id already
            // shown replaces that notification.
            notificationManager.notify(Utils.GenerateUniqueIdPerSec(), notificationBuilder.build());
        }
    }
}
