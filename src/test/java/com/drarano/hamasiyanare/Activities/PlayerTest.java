/*
 * Drives the music player through its controls and checks the MusicService state, the player views
 * and the file list on Home that follows the service. playInHome starts the first artiste's first
 * song, opens Home on that artiste's files and fills the fields the tests read: the service, Home,
 * the embedded player view and a count of list refreshes. click presses a view and then idles the
 * main looper so that posted updates reach the views. Playback time moves only when the main
 * looper is idled for a Duration. That is how the tests reach a finished song, elapsed time and
 * the sleep timer.
 */
package com.drarano.hamasiyanare.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarano.hamasiyanare.Fragments.Player_Fragment;
import com.drarano.hamasiyanare.R;
import com.drarano.hamasiyanare.Services.MusicService;
import com.drarano.hamasiyanare.utils.AquaPlayerController;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class PlayerTest extends AppTestCase {
    MusicService service;
    Home home;
    View player;
    /**
     * Counts onChanged calls on the files list adapter. Tests reset it to zero so that only the
     * refreshes after that point are counted.
     */
    int listChanges;

    /** The first artiste's first song playing, its list on Home with the player inside. */
    private void playInHome() throws Exception {
        loadCatalogue();
        service = play(0);
        home = homeWithFiles(0);
        // The player is a child fragment of the files fragment, looked up by its tag.
        player = filesFragment(home).getChildFragmentManager().findFragmentByTag("player_inside_player").getView();
        ((RecyclerView) filesFragment(home).getView().findViewById(R.id.recycler_view)).getAdapter()
                .registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        // Only onChanged is counted, so item-range notifications do not change
                        // this number.
                        listChanges++;
                    }
                });
    }

    private void click(int id) {
        player.findViewById(id).performClick();
        // Idling after the press lets the service's posted state changes reach the views before
        // the caller asserts.
        idle();
    }

    private int visible(int id) {
        return player.findViewById(id).getVisibility();
    }

    @Test
    public void playerAndListFollowTheServiceStates() throws Exception {
        playInHome();
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBar);
        assertEquals(View.VISIBLE, filesFragment(home).getView().findViewById(R.id.player_fragment).getVisibility());

        // The button is pressed without idling, so the asserts just after it see the in-between
        // state: the seek bar disabled and the start button shown.
        player.findViewById(R.id.button_next).performClick();
        assertFalse(seekBar.isEnabled());
        assertEquals(View.VISIBLE, visible(R.id.button_start));
        idle();
        // After idling, the move to the next song is expected to have caused exactly two list
        // refreshes and to show the second song's name.
        assertEquals(2, listChanges);
        assertTrue(seekBar.isEnabled());
        assertEquals(View.VISIBLE, visible(R.id.button_pause));
        assertEquals("نشيد 2", ((TextView) player.findViewById(R.id.mp3_name)).getText().toString());

        click(R.id.button_pause);
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, visible(R.id.button_start));
        assertEquals(View.INVISIBLE, visible(R.id.button_pause));
        click(R.id.button_start);
        assertTrue(service.isPlaying());
        assertEquals(View.VISIBLE, visible(R.id.button_pause));
    }

    @Test
    public void aClosedListAndPlayerStopFollowingTheService() throws Exception {
        playInHome();
        TextView name = (TextView) player.findViewById(R.id.mp3_name);
        TextView time = (TextView) player.findViewById(R.id.bufred_time);
        // Leaving Home closes the list and the player. From then on, service changes must not
        // reach them. The counter is reset, and the old views are expected to keep the first
        // song's name and a zero time.
        home.onBackPressed();
        idle();
        listChanges = 0;

        // The service moves on and plays by itself, with no view pressed.
        service.next(true);
        service.playSong();
        // Three seconds of looper time would let any periodic time update run; none is expected to
        // reach the closed views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, listChanges);
        assertEquals("نشيد 1", name.getText().toString());
        assertEquals("00:00", time.getText().toString());
    }

    @Test
    public void aPlayerOpenedBeforeTheServiceStartsIt() {
        // The created service is handed to bindService through the shadow, so Home and the player
        // bind to this exact instance.
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(null));
        Home home = Robolectric.buildActivity(Home.class).setup().get();

        // commitNow adds the player at once. The idle lets the binding complete, after which the
        // controller's static musicService must be this service.
        home.getSupportFragmentManager().beginTransaction().add(R.id.files_container, new Player_Fragment()).commitNow();
        idle();
        assertEquals(service, AquaPlayerController.musicService);
    }

    @Test
    public void controlsWrapSeekShowTimeAndKeepRepeatAndShuffleExclusive() throws Exception {
        playInHome();

        // From the first song, prev wraps round to the last file, 112, and next from there wraps
        // back to the first, 101.
        click(R.id.button_prev);
        assertEquals(file(112), service.currentSong);
        click(R.id.button_next);
        assertEquals(file(101), service.currentSong);

        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBar);
        // A user change to 25 seeks to a quarter of the song, so the bar is read as a percentage
        // of DURATION.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 25, true);
        idle();
        assertEquals(DURATION / 4, service.getPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two more seconds of playback give 00:52 elapsed against 03:20 in total. 03:20 is 200
        // seconds, a quarter of that is 50, and the two seconds played make 52.
        assertEquals("00:52", ((TextView) player.findViewById(R.id.bufred_time)).getText().toString());
        assertEquals("03:20", ((TextView) player.findViewById(R.id.duration_time)).getText().toString());

        // Repeat and shuffle exclude each other: switching one on switches the other off, in
        // either order.
        click(R.id.button_repeat);
        assertTrue(service.isRepeat());
        click(R.id.button_shuffle);
        assertTrue(service.isShuffle());
        assertFalse(service.isRepeat());
        click(R.id.button_repeat);
        assertTrue(service.isRepeat());
        assertFalse(service.isShuffle());
    }

    @Test
    public void aFinishedSongPlaysTheNextOrAgainWithRepeat() throws Exception {
        loadCatalogue();
        service = play(0);

        // Idling for one full DURATION lets the first song finish; the service is expected to move
        // to file 102 and keep playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION));
        assertEquals(file(102), service.currentSong);
        assertTrue(service.isPlaying());

        service.toggleRepeat();
        // The record of played sources is cleared so that its first entry is whatever plays next.
        // With repeat on, that must be file 102 again.
        played.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION));
        assertEquals(file(102), service.currentSong);
        assertEquals(DataSource.toDataSource(file(102).getPath()), played.get(0));
        assertTrue(service.isPlaying());
    }

    @Test
    public void aRemoteSongWithoutConnectionGivesAToastAndMovesOn() throws Exception {
        playInHome();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the next song cannot be reached. The test expects the
        // connection toast, the service left on file 102 and three list refreshes.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        listChanges = 0;

        click(R.id.button_next);
        assertEquals(home.getString(R.string.you_need_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(file(102), service.currentSong);
        assertEquals(3, listChanges);
    }

    @Test
    public void favouriteFlipsTheStoredFlagAndTheIcons() throws Exception {
        playInHome();
        ImageView favorite = (ImageView) player.findViewById(R.id.favorite_button);

        // The button sets the stored isFav flag of file 101 and shows the filled icon. Calling
        // favCurrentSong on the service again clears both, so the icon follows the service and not
        // only the button.
        click(R.id.favorite_button);
        assertTrue(file(101).isFav);
        assertEquals(R.drawable.ic_favorite_white_24dp, shadowOf(favorite.getDrawable()).getCreatedFromResId());
        assertEquals(2, listChanges);

        AquaPlayerController.musicService.favCurrentSong();
        idle();
        assertFalse(file(101).isFav);
        assertEquals(R.drawable.ic_favorite_border_white_24dp, shadowOf(favorite.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void sleepTimerClosesServiceNotificationAndScreens() throws Exception {
        playInHome();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        click(R.id.timer_button);
        // The timer dialog keeps its EditText in the appcompat custom frame. Accepting an empty
        // entry must schedule no alarm.
        AlertDialog empty = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) empty.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText("");
        empty.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(alarms.peekNextScheduledAlarm());

        click(R.id.timer_button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        long now = SystemClock.elapsedRealtime();
        // Accepting the dialog's default entry unchanged is expected to schedule the close alarm
        // 30 minutes ahead, that is now + 1,800,000 ms, within one second.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowAlarmManager.ScheduledAlarm close = alarms.peekNextScheduledAlarm();
        assertEquals(now + 30 * 60 * 1000, close.getTriggerAtMs(), 1000);

        // Firing the close alarm should stop MusicService, remove its foreground notification and
        // finish Home.
        alarms.fireAlarm(close);
        idle();
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(MusicService.class.getName(), stopped.getComponent().getClassName());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(home.isFinishing());
    }
}
