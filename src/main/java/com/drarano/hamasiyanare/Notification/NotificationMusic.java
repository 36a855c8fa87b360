/*
 * Shows and updates the foreground notification for the music player and sends its button taps
 * back to the player. notifySong builds a custom RemoteViews layout with title, artist, cover and
 * four buttons, then pins it to the given service with startForeground. notifyPaused and
 * notifyChange edit that same view and builder and post them again under the same id. Both do
 * nothing until notifySong has run. The nested receivers handle button taps by calling the static
 * music service held by AquaPlayerController.
 */
package com.drarano.hamasiyanare.Notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.drarano.hamasiyanare.Activities.Mp3Activity;
import com.drarano.hamasiyanare.Modules.Files;
import com.drarano.hamasiyanare.R;
import com.drarano.hamasiyanare.utils.AquaPlayerController;
import com.squareup.picasso.Picasso;

public class NotificationMusic extends NotificationSimple {

    /**
     * notifySong fills these fields and the update methods reuse them; each notifySong call
     * replaces the builder, view and manager.
     */
    private Context context;
    private Service service;
    private NotificationCompat.Builder notificationBuilder;
    private RemoteViews notificationView;
    private android.app.NotificationManager notificationManager;

    public NotificationMusic() {
        this.context = null;
        this.service = null;
        this.notificationBuilder = null;
        this.notificationView = null;
        this.notificationManager = null;
    }

    public void notifySong(Context context, Service service, Files song) {

        // Keep only the first context and service that were passed in
        if (this.context == null)
            this.context = context;

        if (this.service == null)
            this.service = service;

        // From here on the method uses its parameters, not the fields kept above; only
        // notifyPaused, notifyChange and cancel read the stored service.
        Intent notifyIntent = new Intent(context, Mp3Activity.class);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        notificationView = new RemoteViews(
                context.getPackageName(),
                R.layout.notification
        );

        // The launcher icon stands in for the avatar until Picasso loads a cover. The play slot
        // starts with the pause icon, which is the same image notifyPaused(false) sets.
        notificationView.setImageViewResource(R.id.artiste_avatar, R.mipmap.ic_launcher);
        notificationView.setImageViewResource(R.id.notification_button_play, R.drawable.ic_pause_circle_outline_white_36dp);
        notificationView.setImageViewResource(R.id.notification_button_skip, R.drawable.ic_skip_next_white_36dp);
        notificationView.setImageViewResource(R.id.notification_button_prev, R.drawable.ic_skip_previous_white_36dp);
        notificationView.setImageViewResource(R.id.notification_close, R.drawable.ic_close_white_24dp);
        notificationView.setTextViewText(R.id.notification_text_title, song.getName());
        notificationView.setTextViewText(R.id.notification_text_artist, song.artiste_Full.getName());

        /** play button */
        Intent buttonPlayIntent = new Intent(context, NotificationPlayButtonHandler.class);
        buttonPlayIntent.putExtra("action", "togglePause");
        // All four buttons use request code 0, but each intent targets a different receiver class,
        // so their PendingIntents do not collide. None of the shown receivers reads the action
        // extra.
        PendingIntent buttonPlayPendingIntent = PendingIntent.getBroadcast(context, 0, buttonPlayIntent, 0);
        notificationView.setOnClickPendingIntent(R.id.notification_button_play, buttonPlayPendingIntent);

        /** Skip button */
        Intent buttonSkipIntent = new Intent(context, NotificationSkipButtonHandler.class);
        buttonSkipIntent.putExtra("action", "skip");
        PendingIntent buttonSkipPendingIntent = PendingIntent.getBroadcast(context, 0, buttonSkipIntent, 0);
        notificationView.setOnClickPendingIntent(R.id.notification_button_skip, buttonSkipPendingIntent);


        /** Prev button */
        Intent buttonPrevIntent = new Intent(context, NotificationPrevButtonHandler.class);
        buttonPrevIntent.putExtra("action", "prev");
        PendingIntent buttonPrevPendingIntent = PendingIntent.getBroadcast(context, 0, buttonPrevIntent, 0);
        notificationView.setOnClickPendingIntent(R.id.notification_button_prev, buttonPrevPendingIntent);


        /** Close button */
        Intent buttonCloseIntent = new Intent(context, NotificationCloseButtonHandler.class);
        buttonCloseIntent.putExtra("action", "close");
        PendingIntent buttonClosePendingIntent = PendingIntent.getBroadcast(context, 0, buttonCloseIntent, 0);
        notificationView.setOnClickPendingIntent(R.id.notification_close, buttonClosePendingIntent);


        notificationBuilder = new NotificationCompat.Builder(context);

        // setOngoing(true) stops the user from swiping the notification away while music plays;
        // the custom view supplies the player layout.
        notificationBuilder.setContentIntent(pendingIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker("Start '" + song.getName() + "' from '" + song.artiste_Full.getName() + "'")
                    .setOngoing(true)
                    .setContentTitle(song.getName())
                    .setContentText(song.artiste_Full.getName())
                    .setCustomContentView(notificationView);

        Notification notification = notificationBuilder.build();
        notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // using the Picasso image library to set the image url into the notification
        if (song.artiste_Full.getCover() != null && !song.artiste_Full.getCover().equals(""))
            Picasso.with(context)
                    .load(song.artiste_Full.getCover())
                    .into(
                            notificationView,
                            R.id.artiste_avatar,
                            NOTIFICATION_ID,
                            notification
                    );



        // Brings the passed service to the foreground with this notification. Calling again with
        // the same id, as the update methods do, replaces what is shown.
        service.startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Paused shows the play icon and playing shows the pause icon. Building again from the stored
     * builder keeps the current title, artist and button wiring.
     */
    public void notifyPaused(boolean isPaused) {
        Log.d("NotificationMusic", "notifyPaused");

        if (notificationView != null && notificationBuilder != null) {

            int image = R.drawable.ic_pause_circle_outline_white_36dp;

            if (isPaused) {
                image = R.drawable.ic_play_circle_outline_white_36dp;
            }

            notificationView.setImageViewResource(R.id.notification_button_play, image);
            notificationBuilder.setCustomContentView(notificationView);

            service.startForeground(NOTIFICATION_ID, notificationBuilder.build());
        }
    }

    public void notifyChange() {

        // Copies title and artist from Mp3Activity.CURRENT_FILE but leaves the avatar unchanged.
        // Nothing happens while the view, the builder or the current file is null.
        if (this.notificationView != null && notificationBuilder != null && Mp3Activity.CURRENT_FILE != null) {

            notificationView.setTextViewText(R.id.notification_text_title, Mp3Activity.CURRENT_FILE.getName());
            notificationView.setTextViewText(R.id.notification_text_artist, Mp3Activity.CURRENT_FILE.artiste_Full.getName());
            notificationBuilder.setCustomContentView(notificationView);

            this.service.startForeground(NOTIFICATION_ID, this.notificationBuilder.build());

        }

    }

    /**
     * Call this only after notifySong, because service and notificationManager are set only there.
     * stopForeground(true) already removes the notification, and cancel then clears the same id
     * from the manager.
     */
    public void cancel() {
        this.service.stopForeground(true);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Clears every notification this app has posted, not only the player one, using the passed
     * context rather than the stored one.
     */
    public void cancelAll(Context c) {
        android.app.NotificationManager manager = (android.app.NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    /**
     * Broadcast Receiver to recieve the play action from the
     * notification
     *
     */
    public static class NotificationPlayButtonHandler extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Notification", "Toggle play pause");

            // Taps are ignored while no music service is running.
            if (AquaPlayerController.musicService != null)
                AquaPlayerController.musicService.togglePlayback();
        }
    }

    public static class NotificationSkipButtonHandler extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Notification", "Play Next");

            // next(true) moves the player to the next song and playSong starts it. The prev
            // handler does the same with previous(true).
            if (AquaPlayerController.musicService != null) {
                AquaPlayerController.musicService.next(true);
                AquaPlayerController.musicService.playSong();
            }
        }
    }
    public static class NotificationPrevButtonHandler extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Notification", "Play Prev");

            if (AquaPlayerController.musicService != null) {
                AquaPlayerController.musicService.previous(true);
                AquaPlayerController.musicService.playSong();
            }
        }
    }
    public static class NotificationCloseButtonHandler extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Notification", "Button Close");


            // Any exception, such as a missing music service, is swallowed so a close tap does not
            // crash the receiver. Steps after the one that failed are skipped.
            try {
                AquaPlayerController.musicService.pausePlayer();
                AquaPlayerController.musicService.currentSong = null;
                AquaPlayerController.musicService.destroySelf();
                Log.i("PlayerFragment", "Start BROADCAST_SERVICE_CLOSE");
                AquaPlayerController.musicService.cancelNotification();
            } catch (Exception ex) {

            }

        }
    }

}
