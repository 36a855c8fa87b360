/*
 * Plays a list of song records through one MediaPlayer inside a long-running Android service, and
 * talks to the rest of the app through local broadcasts. Callers bind to get the instance, pass a
 * list to setList, pick an index with setSong and call playSong, which prepares the song
 * asynchronously. onPrepared then starts the sound, stores the duration in Realm, reports the
 * change and shows the notification. Play, pause, skip and rewind orders arrive as local
 * broadcasts, either from the app or from ExternalBroadcastReceiver translating media keys, and
 * are routed to the same methods. serviceState, currentSongPosition and currentSong are shared by
 * all these paths and decide which calls act.
 */
package com.drarano.hamasiyanare.Services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.drarano.hamasiyanare.Activities.Mp3Activity;
import com.drarano.hamasiyanare.Modules.Files;
import com.drarano.hamasiyanare.Notification.NotificationMusic;
import com.drarano.hamasiyanare.utils.AquaPlayerController;
import com.drarano.hamasiyanare.utils.utils;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.List;
import java.util.Random;

public class MusicService extends Service implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {
    static final String Class_Tag = "MusicService";
    /**
     * BROADCAST_ACTION and BROADCAST_ORDER hold the same action string, so state reports and
     * incoming orders travel on one channel. A state report carries BROADCAST_EXTRA_STATE and an
     * order carries BROADCAST_EXTRA_GET_ORDER, and receivers tell them apart by which extra is
     * present.
     */
    public static final String BROADCAST_ACTION = "com.aqua_society.mp3player.MUSIC_SERVICE";
    public static final String BROADCAST_EXTRA_STATE = "appuser_brod001";
    public static final String BROADCAST_EXTRA_SONG_ID = "appuser_brod002";
    public static final String BROADCAST_EXTRA_PLAYING = "appuser_brod003";
    public static final String BROADCAST_EXTRA_PAUSED = "appuser_brod004";
    public static final String BROADCAST_EXTRA_UNPAUSED = "appuser_brod005";
    public static final String BROADCAST_EXTRA_COMPLETED = "appuser_brod006";
    public static final String BROADCAST_EXTRA_SKIP_NEXT = "appuser_brod007";
    public static final String BROADCAST_EXTRA_SKIP_PREVIOUS = "appuser_brod008";
    public static final String BROADCAST_ORDER_TOGGLE_PLAYBACK = "appuser_playBack";
    public static final String BROADCAST_ORDER = "com.aqua_society.mp3player.MUSIC_SERVICE";
    /**
     * PLAY, PAUSE, SKIP, REWIND and TOGGLE_PLAYBACK are sent as values of the
     * BROADCAST_EXTRA_GET_ORDER extra, not as intent actions; FAV is sent as a state value through
     * broadcastState instead.
     */
    public static final String BROADCAST_ORDER_PLAY = "com.aqua_society.mp3player.action.PLAY";
    public static final String BROADCAST_ORDER_PAUSE = "com.aqua_society.mp3player.action.PAUSE";
    public static final String BROADCAST_ORDER_STOP = "com.aqua_society.mp3player.action.STOP";
    public static final String BROADCAST_ORDER_REWIND = "com.aqua_society.mp3player.action.REWIND";
    public static final String BROADCAST_ORDER_SKIP = "com.aqua_society.mp3player.action.SKIP";
    public static final String BROADCAST_EXTRA_GET_ORDER = "com.aqua_society.mp3player.appuser.MUSIC_SERVICE";
    public static final String BROADCAST_EXTRA_PREPARED = "appuser_brod003_Prepared";
    public static final String BROADCAST_ORDER_FAV = "com.aqua_society.mp3player.action.FAV";
    public static final String BROADCAST_SERVICE_CLOSE = "com.aqua_society.mp3player.action.SERVICE_END";
    public static final String BROADCAST_NEED_CONNECTION = "com.aqua_society.mp3player.action.NEED_CONNECTION";

    /**
     * Set in onCreate and cleared in onDestroy, so other code can reach the running service
     * without binding; it is null whenever no instance is alive.
     */
    public static MusicService instanceMusicService = null;
    /**
     * Set false at the start of playSong and in onError, and true in onPrepared, after
     * onCompletion advances, and in onDestroy.
     */
    public boolean isPreparing = false;
    public Files currentSong = null;
    /**
     * Index into songs of the song that playSong will load; next, previous and setSong move it,
     * and playSong falls back to 0 when it is past the end.
     */
    public int currentSongPosition;
    AudioManager audioManager;
    Realm realm;
    List<Files> songs;
    private MediaPlayer player;
    private Random randomNumberGenerator;
    private boolean shuffleMode = false;
    private boolean repeatMode = false;
    private NotificationMusic notification = null;
    /**
     * Starts as Preparing; pausePlayer and unpausePlayer act only in Paused or Playing, so orders
     * that arrive before the first onPrepared are ignored.
     */
    ServiceState serviceState = ServiceState.Preparing;

    enum ServiceState {
        Stopped,
        Preparing,
        Playing,
        Paused
    }

    /**
     * Handles wired headset plug events. The resume order is sent only when the intent reports
     * state 1 and microphone 1, the service is Paused, and the play_headphone_on setting (default
     * true) allows it. For example, a headset without a microphone (microphone 0) shows the toast
     * but does not resume playback.
     */
    BroadcastReceiver headsetBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                Log.w(Class_Tag, "headset plug");
                boolean connectedHeadphones = false;
                if (intent.getIntExtra("state", 0) == 1) {
                    connectedHeadphones = true;
                }
                boolean headSetMicrophone = intent.getIntExtra("microphone", 0) == 1;
                if (headSetMicrophone && connectedHeadphones) {
                    if (serviceState == ServiceState.Paused
                            && AquaPlayerController.settings.get("play_headphone_on", true)) {
                        // Resumes by sending a PLAY order over the local channel, so it passes
                        // through localBroadcastReceiver like every other order.
                        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
                        Intent localIntent = new Intent(BROADCAST_ACTION);
                        localIntent.putExtra(BROADCAST_EXTRA_GET_ORDER,
                                BROADCAST_ORDER_PLAY);
                        lbm.sendBroadcast(localIntent);
                    }
                }
                // The plug state already standing when the service registers gives no toast.
                if (connectedHeadphones && !isInitialStickyBroadcast()) {
                    Toast.makeText(context, "Head Phone On", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Runs orders sent on BROADCAST_ACTION. The service's own state reports arrive here too, but
     * they carry no BROADCAST_EXTRA_GET_ORDER, so the null check drops them; unknown order values
     * fall through the switch with no effect.
     */
    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String order = intent.getStringExtra(BROADCAST_EXTRA_GET_ORDER);
            if (order == null) {
                return;
            }
            switch (order) {
                case BROADCAST_ORDER_PLAY:
                    unpausePlayer();
                    break;
                case BROADCAST_ORDER_PAUSE:
                    pausePlayer();
                    break;
                // Skip and rewind only move currentSongPosition, so playSong must follow to load
                // and prepare the new index.
                case BROADCAST_ORDER_SKIP:
                    next(true);
                    playSong();
                    break;
                case BROADCAST_ORDER_REWIND:
                    previous(true);
                    playSong();
                    break;
                case BROADCAST_ORDER_TOGGLE_PLAYBACK:
                    togglePlayback();
                    break;
            }
            Log.w(Class_Tag, "local broadcast received");
        }
    };

    public boolean isError = false;
    /**
     * Counts retries in onError; onPrepared sets it back to 0, so each failing song gets one
     * automatic retry.
     */
    int rePlayTimes = 0;

    /**
     * START_STICKY asks the system to recreate the service after killing it for memory, without
     * redelivering the intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // If the default Realm cannot be opened, Realm is initialised with a default configuration
        // and opened again. If that also fails, that configuration's Realm file is deleted and the
        // configuration is set again, and realm stays null.
        try {
            realm = Realm.getDefaultInstance();
        } catch (Exception ex) {
            Realm.init(getBaseContext());
            RealmConfiguration realmConfig = new RealmConfiguration.Builder().build();
            Realm.setDefaultConfiguration(realmConfig);
            try {
                realm = Realm.getDefaultInstance();
            } catch (Exception ex2) {
                Realm.deleteRealm(realmConfig);
                Realm.setDefaultConfiguration(realmConfig);
            }
        }

        instanceMusicService = this;
        // initialize position
        currentSongPosition = 0;
        // random
        randomNumberGenerator = new Random();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The player is created before the local receiver is registered, so orders that reach
        // pausePlayer or unpausePlayer find a player.
        initMusicPlayer();
        // register local broadcast receiver
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                .getInstance(getApplicationContext());
        IntentFilter localIntentFilter = new IntentFilter(BROADCAST_ACTION);
        localBroadcastManager.registerReceiver(localBroadcastReceiver,
                localIntentFilter);
        // register headset plug broadcast receiver
        IntentFilter mediaButtonFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // Registered on the service context and unregistered in onDestroy; the plug state already
        // standing is delivered right after registering.
        registerReceiver(headsetBroadcastReceiver, mediaButtonFilter);

        Log.w(Class_Tag, "onCreate");
    }

    /**
     * Reuses the existing player or creates one, then attaches the wake lock, the music stream and
     * this service as the prepared, completion and error listener; playSong calls it after
     * stopMusicPlayer has set player to null.
     */
    public void initMusicPlayer() {
        if (player == null) {
            player = new MediaPlayer();
        }

        // PARTIAL_WAKE_LOCK keeps the CPU running during playback with the screen off; it needs
        // the WAKE_LOCK permission.
        player.setWakeMode(getApplicationContext(),
                PowerManager.PARTIAL_WAKE_LOCK);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        Log.w(Class_Tag, "initMusicPlayer");
    }

    /**
     * A released player cannot be reused, so player is set to null and playSong rebuilds it
     * through initMusicPlayer.
     */
    public void stopMusicPlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            Log.w(Class_Tag, "stopMusicPlayer");
        }
    }

    /**
     * Keeps the caller's list object itself, so add and the caller's own changes are seen by next,
     * previous and playSong.
     */
    public void setList(List<Files> theSongs) {
        songs = theSongs;
    }

    public List<Files> getList() {
        return songs;
    }

    public void add(Files song) {
        songs.add(song);
    }

    /**
     * Called when prepareAsync from playSong completes. Starts playback and records the duration
     * on currentSong inside a Realm transaction; errors there are ignored, so playback goes on. It
     * then reports PREPARED, updates the notification and clears the error flag and retry counter.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(Class_Tag, "Prepare Complete Starting");
        // start playback
        serviceState = ServiceState.Playing;
        player.start();
        try {
            realm.beginTransaction();
            currentSong.setDuration(getDuration());
            realm.commitTransaction();
        } catch (Exception ex) {

        }
        broadcastState(BROADCAST_EXTRA_PREPARED);
        notifyCurrentSong();
        isPreparing = true;
        isError = false;
        rePlayTimes = 0;
    }

    /**
     * An index out of range, e.g. 7 for a list of 5, or -1, selects index 0; if songs is null,
     * size() throws and the service stops itself.
     */
    public void setSong(int songIndex) {
        try {
            if (songIndex >= 0 && songIndex < songs.size())
                currentSongPosition = songIndex;
            else currentSongPosition = 0;
        } catch (Exception ex) {
            destroySelf();
        }
    }

    /**
     * With repeatMode on, the same index is prepared again. Otherwise, unless the last attempt
     * ended in error, next(false) advances the position and the new song is prepared; after a
     * failed attempt nothing more starts here.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        serviceState = ServiceState.Playing;
        broadcastState(BROADCAST_EXTRA_COMPLETED);
        // repeat the same song or move on to the next one
        if (repeatMode)
            playSong();
        else if (!isError) {
            next(false);
            playSong();
            isPreparing = true;
        }
    }

    /**
     * Resets the player to idle and marks the error. It prepares the current song again only if no
     * retry has been used since the last successful prepare, so a second failure ends there.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mp.reset();
        Log.w(Class_Tag, "onError " + what);
        isPreparing = false;
        isError = true;
        if (rePlayTimes < 1) {
            rePlayTimes++;
            playSong();
        }
        // Handled here, so the player does not also report a completion.
        return true;
    }

    /**
     * cancelNotification runs first, while currentSong is still set, and sends SERVICE_CLOSE; then
     * the static instance is cleared, the player released and both receivers unregistered.
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * hence the catch.
     */
    @Override
    public void onDestroy() {
        cancelNotification();
        currentSong = null;
        instanceMusicService = null;
        isPreparing = true;
        stopMusicPlayer();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(localBroadcastReceiver);
        try {
            if (headsetBroadcastReceiver != null) {
                unregisterReceiver(headsetBroadcastReceiver);
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    public void destroySelf() {
        stopSelf();
        currentSong = null;
    }

    /**
     * Without shuffle, moves back one and wraps from 0 to the last index (0 in a list of 4 becomes
     * 3). With shuffle, it draws random indices until one differs from the current; with a single
     * song the loop is skipped and the position stays. SKIP_PREVIOUS goes out first, so it still
     * names the song being left.
     */
    public void previous(boolean userSkippedSong) {
        broadcastState(BROADCAST_EXTRA_SKIP_PREVIOUS);
        int newSongPosition;
        // Shuffle picks a random index other than the current one, when there is another.
        if (shuffleMode) {
            newSongPosition = currentSongPosition;
            while (songs.size() > 1 && newSongPosition == currentSongPosition) {
                newSongPosition = randomNumberGenerator.nextInt(songs.size());
            }
            currentSongPosition = newSongPosition;
        } else {
            newSongPosition = currentSongPosition - 1;
            if (newSongPosition < 0) {
                newSongPosition = songs.size() - 1;
            }
            currentSongPosition = newSongPosition;
        }
    }

    /**
     * Moves forward and wraps past the end (index 3 of 4 becomes 0); shuffle picks a random
     * different index, as in previous. The SKIP_NEXT report names the song being left, because
     * currentSong changes only in playSong.
     */
    public void next(boolean userSkippedSong) {
        broadcastState(BROADCAST_EXTRA_SKIP_NEXT);
        if (shuffleMode) {
            int newSongPosition = currentSongPosition;
            while (songs.size() > 1 && newSongPosition == currentSongPosition) {
                newSongPosition = randomNumberGenerator.nextInt(songs.size());
            }
            currentSongPosition = newSongPosition;
        } else {
            int newSongPosition = currentSongPosition + 1;
            if (newSongPosition >= songs.size()) {
                newSongPosition = 0;
            }
            currentSongPosition = newSongPosition;
        }
    }

    /**
     * Reads the player directly, so it needs a player that exists, i.e. not after stopMusicPlayer.
     */
    public int getPosition() {
        return player.getCurrentPosition();
    }

    public int getDuration() {
        return player.getDuration();
    }

    public boolean isPlaying() {
        boolean returnValue = false;
        try {
            returnValue = player.isPlaying();
        } catch (IllegalStateException ex) {
            // In this case the method returns false.
            player.reset();
            // The reset player has no source, so the current song is set and prepared again.
            playSong();
        }
        return returnValue;
    }

    public boolean isPaused() {
        return serviceState == ServiceState.Paused;
    }

    /**
     * Loads songs[currentSongPosition], publishes it as currentSong and Mp3Activity.CURRENT_FILE,
     * and starts asynchronous preparation; onPrepared or onError continues from there. reset comes
     * first because setDataSource is only allowed on an idle player.
     */
    public void playSong() {
        isPreparing = false;
        // check if player is initialized
        if (player == null) {
            initMusicPlayer();
        }
        player.reset();
        // play current song
        if (currentSongPosition < songs.size()) {
            Files songToPlay = songs.get(currentSongPosition);
            currentSong = songToPlay;
            Mp3Activity.CURRENT_FILE = currentSong;
            if (notification != null) {
                notification.notifyChange();
            }
            try {
                // Local songs open from LocalPath parsed as a Uri; remote ones stream from getPath
                // and need a network connection.
                if (songToPlay.isLocal) {
                    player.setDataSource(this,
                            Uri.parse(currentSong.LocalPath));
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                } else {
                    // Without a connection nothing is prepared and serviceState stays as it was,
                    // but PLAYING is still reported after NEED_CONNECTION, naming the chosen song.
                    if (!utils.isInternetAvailable(getApplicationContext())) {
                        broadcastState(BROADCAST_NEED_CONNECTION);

                        broadcastState(BROADCAST_EXTRA_PLAYING);
                        return;
                    }
                    player.setDataSource(currentSong.getPath());
                }
            } catch (Exception e) {
                // Any failure while setting the data source stops the service rather than moving
                // to another song.
                destroySelf();
                return;
            }
            // PLAYING is reported when preparation starts, not when sound begins; PREPARED follows
            // from onPrepared.
            player.prepareAsync();
            serviceState = ServiceState.Preparing;
            broadcastState(BROADCAST_EXTRA_PLAYING);
        } else if (!songs.isEmpty()) {
            currentSongPosition = 0;
            playSong();
        }
    }

    /**
     * Acts only once a song is prepared, because MediaPlayer.pause throws in idle or preparing
     * states; pausing while already Paused just reports PAUSED again.
     */
    public void pausePlayer() {
        if (serviceState == ServiceState.Paused
                || serviceState == ServiceState.Playing) {
            player.pause();
            serviceState = ServiceState.Paused;
            if (notification != null) {
                notification.notifyPaused(true);
            }
            broadcastState(BROADCAST_EXTRA_PAUSED);
        }
    }

    /**
     * Uses the same guard as pausePlayer; start is allowed on a player that is already playing, so
     * a PLAY order during playback just reports UNPAUSED.
     */
    public void unpausePlayer() {
        if (serviceState == ServiceState.Paused
                || serviceState == ServiceState.Playing) {
            player.start();
            serviceState = ServiceState.Playing;
            if (notification != null) {
                notification.notifyPaused(false);
            }
            broadcastState(BROADCAST_EXTRA_UNPAUSED);
        }
    }

    /**
     * Any state other than Paused goes to pausePlayer, which ignores Preparing and Stopped.
     */
    public void togglePlayback() {
        if (serviceState == ServiceState.Paused)
            unpausePlayer();
        else
            pausePlayer();
    }

    public void seekTo(int position) {
        player.seekTo(position);
    }

    public void toggleShuffle() {
        shuffleMode = !shuffleMode;
    }

    public boolean isShuffle() {
        return shuffleMode;
    }

    public void toggleRepeat() {
        repeatMode = !repeatMode;
    }

    public boolean isRepeat() {
        return repeatMode;
    }

    public boolean musicBound = false;
    /**
     * onBind hands out this binder; bound clients call getService and then use the public methods
     * directly.
     */
    private final IBinder musicBind = new MusicBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return musicBind;
    }

    /**
     * Returning false means onRebind is not called when clients bind again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    /**
     * Has no range check; an invalid position throws from the list.
     */
    public Files getSong(int position) {

        return songs.get(position);
    }

    /**
     * Flips isFav, inside a transaction, on the Realm record whose id matches
     * Mp3Activity.CURRENT_FILE, then reports FAV as a state.
     */
    public void favCurrentSong() {


        if (Mp3Activity.CURRENT_FILE != null) {
            realm.beginTransaction();
            Files realmFile = realm.where(Files.class).equalTo("id", Mp3Activity.CURRENT_FILE.getId()).findFirst();
            realmFile.isFav = !realmFile.isFav;
            realm.commitTransaction();
            broadcastState(BROADCAST_ORDER_FAV);

        } else {
            Log.d("MUSICSERVICEEE", "FILE is null");
        }
    }

    /**
     * Sends the FAV report without changing any record.
     */
    public void MusicFavGlob() {
        broadcastState(BROADCAST_ORDER_FAV);
    }

    /**
     * Creates the notification on first use and reuses it afterwards; nothing is shown when
     * show_notification (default true) is off or no song is loaded.
     */
    public void notifyCurrentSong() {
        if (AquaPlayerController.settings.get("show_notification", true)
                && currentSong != null) {
            if (notification == null) {
                notification = new NotificationMusic();
            }
            // show notification
            notification.notifySong(this, this, currentSong);
        }
    }

    /**
     * Runs only while a notification exists. isForNotif lets SERVICE_CLOSE go out without a song
     * id even when currentSong is null, and AquaPlayerController is then asked to stop the
     * service.
     */
    public void cancelNotification() {
        if (notification != null) {
            isForNotif = true;
            broadcastState(BROADCAST_SERVICE_CLOSE);
            notification.cancel();
            notification = null;
            AquaPlayerController.stopMusicService(getBaseContext());
        }
    }

    /**
     * Drops the notification reference whether or not one existed.
     */
    public void cancelAllNotification(Context context) {
        if (notification != null) {
            notification.cancelAll(context);
        }
        notification = null;
    }

    // notify other components about the state changes
    private boolean isForNotif = false;

    /**
     * Sends nothing when currentSong is null unless isForNotif is set. The flag is cleared after
     * each send, so only one report goes without a song id; e.g. cancelNotification sets it,
     * SERVICE_CLOSE goes without BROADCAST_EXTRA_SONG_ID, and later reports carry the id again.
     */
    private void broadcastState(String state) {
        if (currentSong != null || isForNotif) {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getApplicationContext());
            Intent localIntent = new Intent(BROADCAST_ACTION);
            localIntent.putExtra(BROADCAST_EXTRA_STATE, state);
            if (!isForNotif) {
                localIntent.putExtra(BROADCAST_EXTRA_SONG_ID, currentSong
                        .getId());
            }
            lbm.sendBroadcast(localIntent);
            isForNotif = false;
        }
    }

    // listener for external broadcast
    public static class ExternalBroadcastReceiver extends BroadcastReceiver {
        /**
         * A static class with no link to a service instance: it only turns system intents into
         * local orders, which take effect only while a running service has its
         * localBroadcastReceiver registered.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.w(Class_Tag, "external broadcast");
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                    .getInstance(context);
            String action = intent.getAction();
            // ACTION_AUDIO_BECOMING_NOISY arrives when audio output is about to leave the
            // headphones; with pause_headphone_off on (default true), it sends a PAUSE order.
            if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                // pause the music if being switched to another audio output
                // without
                // asking
                if (AquaPlayerController.settings.get("pause_headphone_off", true)) {
                    Toast.makeText(context, "HidePhone Off", Toast.LENGTH_SHORT).show();
                    Intent localIntent = new Intent(BROADCAST_ACTION);
                    localIntent.putExtra(BROADCAST_EXTRA_GET_ORDER,
                            BROADCAST_ORDER_PAUSE);
                    localBroadcastManager.sendBroadcast(localIntent);
                    Log.w(Class_Tag, "becoming noisy");
                }
            } else if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
                String broadcastAction = null;
                // A media button sends one KeyEvent for the press and one for the release; only
                // ACTION_DOWN is mapped, so each press gives a single order. Headset hook and
                // play/pause both toggle, and other key codes leave broadcastAction null, so
                // nothing is sent.
                KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(
                        Intent.EXTRA_KEY_EVENT);
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                    switch (keyEvent.getKeyCode()) {
                        // play button
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            broadcastAction = BROADCAST_ORDER_TOGGLE_PLAYBACK;
                            Log.w(Class_Tag, "media play pause");
                            break;
                        // pause button
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            broadcastAction = BROADCAST_ORDER_PAUSE;
                            Log.w(Class_Tag, "media pause");
                            break;
                        // play button
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            broadcastAction = BROADCAST_ORDER_PLAY;
                            Log.w(Class_Tag, "media play");
                            break;
                        // next
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            broadcastAction = BROADCAST_ORDER_SKIP;
                            Log.w(Class_Tag, "media next");
                            break;
                        // previous
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            broadcastAction = BROADCAST_ORDER_REWIND;
                            Log.w(Class_Tag, "media previous");
                            break;
                    }
                if (broadcastAction != null) {
                    Intent localIntent = new Intent(BROADCAST_ACTION);
                    localIntent.putExtra(BROADCAST_EXTRA_GET_ORDER,
                            broadcastAction);
                    localBroadcastManager.sendBroadcast(localIntent);
                }
            }
        }
    }
}
