/*
 * Inflates the Mp3Activity screen, the artiste, file and ad rows, and the notification layout,
 * then checks that each id resolves to the view type the app casts it to. A layout element of
 * another type would fail the instanceof check here rather than when a screen is first shown.
 */
package com.drarano.hamasiyanare.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.drarano.hamasiyanare.R;
import com.drarano.hamasiyanare.Views.MyFont;
import com.melnykov.fab.FloatingActionButton;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The layouts that only code behind the licence check shows inflate with the views it casts. */
public class ResourcesTest extends AppTestCase {

    @Test
    public void screensRowsAndTheNotificationInflate() {
        // The activity is only constructed, without running onCreate; it just supplies the context
        // for inflating.
        Mp3Activity activity = Robolectric.buildActivity(Mp3Activity.class).get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The parent supplies layout params. Inflating with attachToRoot false returns the new
        // root without adding it to the parent.
        FrameLayout parent = new FrameLayout(activity);

        View mp3 = inflater.inflate(R.layout.activity_mp3, parent, false);
        assertTrue(mp3.findViewById(R.id.toolbar) instanceof Toolbar);
        assertTrue(mp3.findViewById(R.id.mp3Title) instanceof MyFont);
        // Each of the four action buttons must be the library's FloatingActionButton.
        for (int fab : new int[]{R.id.LikeButton, R.id.downloadButton, R.id.shareButton, R.id.setAsdButton})
            assertTrue(mp3.findViewById(fab) instanceof FloatingActionButton);
        assertTrue(mp3.findViewById(R.id.adView_native) instanceof LinearLayout);

        View row = inflater.inflate(R.layout.mp3_row, parent, false);
        assertTrue(row.findViewById(R.id.mp3_row_container) instanceof ConstraintLayout);
        assertTrue(row.findViewById(R.id.mp3_file_name) instanceof MyFont);
        assertTrue(row.findViewById(R.id.download_button) instanceof ImageView);
        assertTrue(row.findViewById(R.id.download_progress) instanceof ProgressBar);
        assertTrue(inflater.inflate(R.layout.artiste_row, parent, false).findViewById(R.id.textView) instanceof MyFont);
        assertTrue(inflater.inflate(R.layout.add_row, parent, false).findViewById(R.id.adView_native) instanceof LinearLayout);

        // The notification layout is applied through RemoteViews, as a posted notification would
        // be, so it may use only views that RemoteViews can inflate. The title set on the
        // RemoteViews must appear in the applied view.
        RemoteViews remote = new RemoteViews(activity.getPackageName(), R.layout.notification);
        remote.setTextViewText(R.id.notification_text_title, "title");
        View notification = remote.apply(activity, parent);
        assertEquals("title", ((TextView) notification.findViewById(R.id.notification_text_title)).getText().toString());
    }
}
