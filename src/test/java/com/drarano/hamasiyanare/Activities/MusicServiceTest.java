/*
 * Drives MusicService through AppTestCase's helpers, which bind it and play a song of the first
 * artiste. It checks what the media player is given for streamed and downloaded songs, the shared
 * current file, the stored duration and the foreground notification. It also covers the
 * notification buttons, a retry after a playback error, shuffle over a single song, stopping on
 * empty or missing input, and headset and media-key control.
 */
package com.drarano.hamasiyanare.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.drarano.hamasiyanare.Services.MusicService;
import com.drarano.hamasiyanare.utils.AquaPlayerController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class MusicServiceTest extends AppTestCase {

    @Test
    public void playsTheChosenSongAndNotifiesSongAndArtiste() throws Exception {
        loadCatalogue();
        // Index 2 of the first artiste's list is file 103; a streamed song is played from its path
        // string.
        MusicService service = play(2);

        assertEquals(DataSource.toDataSource(file(103).getPath()), played.get(0));
        assertTrue(service.isPlaying());
        assertEquals(file(103), Mp3Activity.CURRENT_FILE);
        // The duration comes from the media info that AppTestCase's provider returns, 200000 ms.
        assertEquals(DURATION, file(103).getDuration());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("نشيد 3", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("المنشد الأول", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aDownloadedSongPlaysFromItsFile() throws Exception {
        loadCatalogue();
        // With LocalPath set, the source must be built as a Uri from that path and not from the
        // remote path.
        File song = new File(app.getFilesDir(), "song.mp3");
        Files.write(song.toPath(), song("/songs/101.mp3"));
        file(101).isLocal = true;
        file(101).LocalPath = song.getPath();

        play(0);
        assertEquals(DataSource.toDataSource(app, Uri.parse(song.getPath())), played.get(0));
        assertEquals(file(101), Mp3Activity.CURRENT_FILE);
    }

    @Test
    public void notificationButtonsToggleSkipAndClose() throws Exception {
        loadCatalogue();
        MusicService service = play(0);

        app.sendBroadcast(new Intent(app, com.drarano.hamasiyanare.Notification.NotificationMusic.NotificationPlayButtonHandler.class));
        idle();
        assertTrue(service.isPaused());
        app.sendBroadcast(new Intent(app, com.drarano.hamasiyanare.Notification.NotificationMusic.NotificationPlayButtonHandler.class));
        idle();
        assertTrue(service.isPlaying());
        // Previous from index 0 wraps to the last song, file 112, and skip from there wraps back
        // to file 101.
        app.sendBroadcast(new Intent(app, com.drarano.hamasiyanare.Notification.NotificationMusic.NotificationPrevButtonHandler.class));
        idle();
        assertEquals(file(112), service.currentSong);
        app.sendBroadcast(new Intent(app, com.drarano.hamasiyanare.Notification.NotificationMusic.NotificationSkipButtonHandler.class));
        idle();
        assertEquals(file(101), service.currentSong);

        // Closing must stop the service and its foreground state, clear the controller's
        // reference, and unbind the controller's connection.
        app.sendBroadcast(new Intent(app, com.drarano.hamasiyanare.Notification.NotificationMusic.NotificationCloseButtonHandler.class));
        idle();
        assertNull(service.currentSong);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNull(AquaPlayerController.musicService);
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(AquaPlayerController.musicConnection));
        // A play press after closing must be handled without a service; the test passes if nothing
        // throws.
        app.sendBroadcast(new Intent(app, com.drarano.hamasiyanare.Notification.NotificationMusic.NotificationPlayButtonHandler.class));
        idle();
    }

    /**
     * The player is private, so it is read by reflection to reach its shadow.
     */
    private static MediaPlayer player(MusicService service) throws ReflectiveOperationException {
        Field player = MusicService.class.getDeclaredField("player");
        player.setAccessible(true);
        return (MediaPlayer) player.get(service);
    }

    @Test
    public void aPlaybackErrorPreparesTheSongOnceMore() throws Exception {
        loadCatalogue();
        MusicService service = play(0);
        // With repeat on, the error must lead to exactly one more data source, for the same file
        // 101, and playback resumes; played is cleared so only that retry is counted.
        service.toggleRepeat();
        played.clear();

        shadowOf(player(service)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        idle();
        assertEquals(Collections.singletonList(DataSource.toDataSource(file(101).getPath())), played);
        assertTrue(service.isPlaying());
    }

    @Test
    public void shuffleOverOneSongStaysOnIt() throws Exception {
        loadCatalogue();
        MusicService service = startMusicService();
        service.setList(Collections.singletonList(file(101)));
        service.toggleShuffle();

        // The skips run on a daemon thread joined for at most 10 seconds, so a shuffle that loops
        // looking for another song fails the test instead of hanging it.
        Thread skips = new Thread(() -> {
            service.next(true);
            service.previous(true);
        });
        skips.setDaemon(true);
        skips.start();
        skips.join(10000);
        assertFalse(skips.isAlive());
        assertEquals(0, service.currentSongPosition);
    }

    @Test
    public void anEmptyListAMissingFileOrADestroyedServiceStopCleanly() throws Exception {
        loadCatalogue();
        MusicService service = startMusicService();
        // An empty list must make playSong return without playing.
        service.setList(Collections.emptyList());
        service.playSong();

        file(101).isLocal = true;
        file(101).LocalPath = "/gone.mp3";
        // The IOException makes the missing file fail to load, and EMULATE makes later calls on
        // that player behave as on a device; the service must then stop itself.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse("/gone.mp3")), new IOException("gone"));
        shadowOf(player(service)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        service.setList(artiste(1).getFiles());
        service.playSong();
        assertTrue(shadowOf(service).isStoppedBySelf());

        service = play(1);
        // After onDestroy, a local play order must not reach the destroyed service in a way that
        // fails; the test passes if nothing throws.
        service.onDestroy();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(MusicService.BROADCAST_ACTION)
                .putExtra(MusicService.BROADCAST_EXTRA_GET_ORDER, MusicService.BROADCAST_ORDER_PLAY));
        idle();
    }

    @Test
    public void headsetAndMediaKeysDriveThePlayer() throws Exception {
        loadCatalogue();
        MusicService service = play(0);

        // Audio becoming noisy pauses, and plugging in a headset with a microphone resumes.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertTrue(service.isPaused());
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        idle();
        assertTrue(service.isPlaying());

        // PLAY_PAUSE and HEADSETHOOK toggle, PAUSE and PLAY set the state, and NEXT and PREVIOUS
        // move between files 101 and 102.
        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(service.isPaused());
        mediaKey(KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(service.isPlaying());
        mediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertTrue(service.isPaused());
        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(service.isPlaying());
        mediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(file(102), service.currentSong);
        mediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(file(101), service.currentSong);
    }

    @Test
    public void aHeadsetWithoutMicrophoneDoesNotResume() throws Exception {
        loadCatalogue();
        MusicService service = play(0);
        service.pausePlayer();

        // A headset without a microphone must leave the paused player paused.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 0));
        idle();
        assertFalse(service.isPlaying());
    }

    /**
     * Sends a down and an up event, as one real press does, then idles the looper so both are
     * delivered.
     */
    private void mediaKey(int keyCode) {
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode)));
        idle();
    }
}
