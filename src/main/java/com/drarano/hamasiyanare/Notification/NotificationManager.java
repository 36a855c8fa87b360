/*
 * Schedules alarm-driven notifications and handles the broadcasts those alarms send back.
 * scheduleNotificationMessage and scheduleNotificationClose each set an AlarmManager alarm that
 * returns to onReceive with a type extra. getNotificationForActivity builds the notification that
 * message alarms carry. Every alarm onReceive handles sets the message alarm again, so the
 * reminder repeats at the configured interval. The close type stops the music service and finishes
 * the app instead of showing anything.
 */
package com.drarano.hamasiyanare.Notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.drarano.hamasiyanare.Activities.SplashActivity;
import com.drarano.hamasiyanare.R;
import com.drarano.hamasiyanare.utils.AquaPlayerController;
import com.drarano.hamasiyanare.utils.utils;

import java.util.Random;

public class NotificationManager extends BroadcastReceiver {

    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION = "notification";

    /**
     * scheduleNotificationClose and scheduleNotificationMessage write only these two values;
     * onReceive checks for the close value and treats anything else as a message.
     */
    public static String NOTIFICATION_TYPE = "notification-type";
    public static String ACTION_NOTIFICATION_CLOSE_APP = "action-notification-close-app";
    public static String ACTION_NOTIFICATION_MESSAGE = "action-notification-message";


    @Override
    public void onReceive(Context context, Intent intent) {
        android.app.NotificationManager notificationManager = (android.app.NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Close alarms carry no notification extra, so this is null for them, and only the message
        // branch reads it.
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        String type = intent.getStringExtra(NOTIFICATION_TYPE);

        // Sets the message alarm again on every broadcast, close included. The delay is in
        // minutes, turned into milliseconds: 30 becomes 30 * 1000 * 60 = 1,800,000 ms. The request
        // code and intent match the alarm already pending, so set() replaces that alarm instead of
        // adding a second one.
        scheduleNotificationMessage(
                context,
                getNotificationForActivity(
                        context,
                        SplashActivity.class,
                        context.getString(R.string.simple_notification_title),
                        context.getString(R.string.simple_notification_content)
                ),
                context.getResources().getInteger(R.integer.simple_notification_show_after) * 1000 * 60
        );

        // Removes the player notification, stops the service, then sends the app-wide finish
        // broadcast so open activities close.
        if (type.equals(ACTION_NOTIFICATION_CLOSE_APP)) {
            AquaPlayerController.musicService.cancelNotification();
            AquaPlayerController.stopMusicService(context);
            context.sendBroadcast(new Intent(utils.FinishAppIntent));
        } else {
            notificationManager.notify(id, notification);
        }
    }



    /**
     * Sets a one-shot alarm that comes back to onReceive as a close request after delay
     * milliseconds of elapsed realtime. That clock keeps counting while the device sleeps and
     * ignores wall-clock changes.
     */
    public static void scheduleNotificationClose(Context context, int delay) {

        Random randomGenerator = new Random();

        Intent notificationIntent = new Intent(context, NotificationManager.class);

        // The id is 15245 times a value from 0 to 1253, so it is at most 19,101,985, well inside
        // int range.
        notificationIntent.putExtra(NOTIFICATION_ID, 15245 * randomGenerator.nextInt(1254));
        notificationIntent.putExtra(NOTIFICATION_TYPE, ACTION_NOTIFICATION_CLOSE_APP);

        // Extras do not count toward matching, so request code 1 keeps this alarm apart from the
        // message alarm's (request code 0); neither replaces the other.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                1,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }


    /**
     * Request code 0 with no flags returns an existing matching activity PendingIntent if there is
     * one, so a tap always opens toWhere.
     */
    public static Notification getNotificationForActivity(
            Context context,
            Class<?> toWhere,
            String title,
            String content
    ) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setContentTitle(title);
        builder.setContentText(content);

        builder.setSmallIcon(R.mipmap.ic_launcher);

        Intent intent = new Intent(context, toWhere);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        builder.setContentIntent(pendingIntent);

        return builder.build();
    }

    public static void scheduleNotificationMessage(Context context, Notification notification, int delay) {
        Intent notificationIntent = new Intent(context, NotificationManager.class);

        // The fixed id means each message shown replaces the previous one in the tray.
        notificationIntent.putExtra(NOTIFICATION_ID, 3842158);
        notificationIntent.putExtra(NOTIFICATION, notification);
        notificationIntent.putExtra(NOTIFICATION_TYPE, ACTION_NOTIFICATION_MESSAGE);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }
}
