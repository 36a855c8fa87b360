package com.drarano.hamasiyanare.Notification;

/**
 * Base of the app's notifications: the id that the shown notification is posted, updated and
 * cancelled under.
 */
public class NotificationSimple {

    /**
     * Every post uses this one id, so a new notification replaces the shown one instead of adding
     * another.
     */
    public static final int NOTIFICATION_ID = 4242;
}
