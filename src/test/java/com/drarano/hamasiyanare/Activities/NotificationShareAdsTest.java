/*
 * Checks four behaviours through Robolectric shadows of the alarm and notification services. The
 * broadcast receiver posts a message notification and queues a reminder a day later. A pending
 * close alarm survives that reminder. Sharing from Mp3Activity opens a chooser. The ad helpers
 * pick unit ids from stored codes or fall back to string resources. Broadcasts take effect only
 * after the main looper is idled, and fetched codes only after waitFor sees them in Realm.
 */
package com.drarano.hamasiyanare.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarano.hamasiyanare.Modules.AdsObject;
import com.drarano.hamasiyanare.Notification.NotificationManager;
import com.drarano.hamasiyanare.R;
import com.drarano.hamasiyanare.utils.utils;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotificationShareAdsTest extends AppTestCase {

    @Test
    public void eachAlarmSchedulesTheReminderThatOpensTheSplash() {
        // The notification built here is the one the receiver is expected to post under id 7.
        Notification first = NotificationManager.getNotificationForActivity(app, SplashActivity.class, "title", "text");
        app.sendBroadcast(new Intent(app, NotificationManager.class)
                .putExtra(NotificationManager.NOTIFICATION_TYPE, NotificationManager.ACTION_NOTIFICATION_MESSAGE)
                .putExtra(NotificationManager.NOTIFICATION, first)
                .putExtra(NotificationManager.NOTIFICATION_ID, 7));
        // The broadcast is delivered on the main looper, so nothing is posted until it is idled.
        idle();
        ShadowNotificationManager notifications = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertNotNull(notifications.getNotification(7));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm reminder = alarms.peekNextScheduledAlarm();
        // 1440 minutes is one day: 1440 * 60 * 1000 = 86,400,000 ms past the elapsed-realtime
        // clock. The check is exact, so the clock must not move between scheduling and this read.
        assertEquals(SystemClock.elapsedRealtime() + 1440 * 60 * 1000, reminder.getTriggerAtMs());
        alarms.fireAlarm(reminder);
        idle();
        // The reminder is expected under the fixed id 3842158 with the app's own title, not the
        // title given to the first notification.
        Notification posted = notifications.getNotification(3842158);
        assertEquals(app.getString(R.string.simple_notification_title), posted.extras.getString(Notification.EXTRA_TITLE));
        // The saved intent behind the content PendingIntent shows which activity a tap on the
        // reminder would start.
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void aReminderLeavesThePendingCloseAlarm() {
        // The close alarm goes in first, 60000 ms ahead, so it is earlier than the day-later
        // reminder the broadcast adds. peekNextScheduledAlarm returns the earliest alarm, which
        // must still be the close one.
        NotificationManager.scheduleNotificationClose(app, 60000);
        app.sendBroadcast(new Intent(app, NotificationManager.class)
                .putExtra(NotificationManager.NOTIFICATION_TYPE, NotificationManager.ACTION_NOTIFICATION_MESSAGE)
                .putExtra(NotificationManager.NOTIFICATION, NotificationManager.getNotificationForActivity(app, SplashActivity.class, "title", "text")));
        idle();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Intent close = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(NotificationManager.ACTION_NOTIFICATION_CLOSE_APP, close.getStringExtra(NotificationManager.NOTIFICATION_TYPE));
        // Two alarms remain, the close alarm and the reminder, so queuing the reminder must not
        // cancel the close alarm.
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void shareStartsAChooserWithTheShareMessage() {
        // The activity is only constructed, not set up, so setShareIntent runs without onCreate
        // having built its layout.
        Mp3Activity mp3 = Robolectric.buildActivity(Mp3Activity.class).get();

        mp3.setShareIntent();
        Intent chooser = shadowOf(mp3).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.share_message), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void storedAdUnitsAreTakenOnceEachThenStartOver() throws Exception {
        // GetAdsCodes fetches in the background and stores a single AdsObject; the wait ends once
        // that object is in Realm.
        utils.GetAdsCodes(app);
        waitFor(() -> Realm.getDefaultInstance().where(AdsObject.class).count() == 1);
        RelativeLayout banners = new RelativeLayout(app);
        LinearLayout natives = new LinearLayout(app);

        // There are three calls per kind over two stored codes. The first two take codes 1 and 2,
        // and the third starts over at 1 once both have been used.
        for (String code : new String[]{"1", "2", "1"}) {
            assertEquals("banner-" + code, utils.bannerAds(app, banners).getAdUnitId());
            assertEquals("native-" + code, utils.nativAds(app, natives).getAdUnitId());
        }
        // Each banner call is expected to add its view to the given layout, so three calls leave
        // three children.
        assertEquals(3, banners.getChildCount());
        // GetAdsCodes prepared the first interstitial unit.
        assertEquals("interstitial-2", utils.interstitialAds(app).getAdUnitId());
        // After unit 2 has been handed out, the next interstitial call starts over at unit 1.
        assertEquals("interstitial-1", utils.interstitialAds(app).getAdUnitId());
    }

    @Test
    public void resourceUnitsServeWhenNoneAreStored() {
        // With nothing stored in Realm, each helper falls back to the unit id held in string
        // resources.
        assertEquals(app.getString(R.string.banner_ad_unit_id), utils.bannerAds(app, new RelativeLayout(app)).getAdUnitId());
        assertEquals(app.getString(R.string.native_ad_unit_id), utils.nativAds(app, new LinearLayout(app)).getAdUnitId());
        assertEquals(app.getString(R.string.interstitial_ad_unit_id), utils.interstitialAds(app).getAdUnitId());
    }
}
