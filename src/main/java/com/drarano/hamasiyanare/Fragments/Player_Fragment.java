/*
 * Shows and drives playback of the shared music service held in AquaPlayerController.musicService,
 * and offers a sleep timer. Button clicks call the service directly, and the service reports back
 * through local broadcasts that the receiver maps onto helper methods. Those helpers switch the
 * start and pause buttons and refresh the song name, favourite icon, repeat and shuffle tints and
 * seek bar. A one-second Handler ticker polls the service position to update the elapsed time and
 * the seek bar as a percentage. Track-change, completion and close events go to the host activity
 * through CommunicationInterface, and favourite changes through Fav_Interfaces; onAttach takes
 * both from the activity.
 */
package com.drarano.hamasiyanare.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.hamasiyanare.Activities.Mp3Activity;
import com.drarano.hamasiyanare.Interfaces.CommunicationInterface;
import com.drarano.hamasiyanare.Interfaces.Fav_Interfaces;
import com.drarano.hamasiyanare.Notification.NotificationManager;
import com.drarano.hamasiyanare.R;
import com.drarano.hamasiyanare.Services.MusicService;
import com.drarano.hamasiyanare.utils.AquaPlayerController;
import com.drarano.hamasiyanare.utils.utils;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class Player_Fragment extends Fragment implements View.OnClickListener {
    /**
     * Progress is handled as a percentage of the current song's duration, both when set from the
     * service position and when the user drags it.
     */
    SeekBar seekBar;
    ImageView timer_button;
    ImageView button_start;
    ImageView button_pause;
    ImageView button_prev;
    ImageView button_next;
    ImageView favorite_button;
    ImageView button_shuffle;
    ImageView button_repeat;
    /**
     * bufred_time shows the elapsed position and duration_time the total length, both formatted by
     * utils.getDuration.
     */
    TextView mp3_name, duration_time, bufred_time;
    Realm realm;

    /**
     * Taken from the host activity in onAttach and used by the receiver to pass on favourite
     * changes and playback events.
     */
    Fav_Interfaces fav_interfaces;
    CommunicationInterface communicationInterface;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If getting the default instance throws, Realm is initialised with a default
        // configuration and the call is retried. If the retry also fails, the realm file for that
        // configuration is deleted and the configuration set again, leaving realm null.
        try {
            realm = Realm.getDefaultInstance();
        } catch (Exception ex) {
            Realm.init(getContext());
            RealmConfiguration config = new RealmConfiguration.Builder()
                    .build();
            Realm.setDefaultConfiguration(config);
            try
            {
                realm = Realm.getDefaultInstance();
            } catch (Exception exe) {
                Realm.deleteRealm(config);
                Realm.setDefaultConfiguration(config);
            }
        }
        // Every event from the service arrives through this single action. The receiver then
        // dispatches on its state extra; it is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
                new IntentFilter(MusicService.BROADCAST_ACTION));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.player_fragment, container, false);
        seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        timer_button = (ImageView) view.findViewById(R.id.timer_button);
        favorite_button = (ImageView) view.findViewById(R.id.favorite_button);
        button_start = (ImageView) view.findViewById(R.id.button_start);
        button_pause = (ImageView) view.findViewById(R.id.button_pause);
        button_prev = (ImageView) view.findViewById(R.id.button_prev);
        button_next = (ImageView) view.findViewById(R.id.button_next);
        button_shuffle = (ImageView) view.findViewById(R.id.button_shuffle);
        button_repeat = (ImageView) view.findViewById(R.id.button_repeat);
        mp3_name = (TextView) view.findViewById(R.id.mp3_name);
        bufred_time = (TextView) view.findViewById(R.id.bufred_time);
        duration_time = (TextView) view.findViewById(R.id.duration_time);

        timer_button.setOnClickListener(this);
        favorite_button.setOnClickListener(this);
        button_start.setOnClickListener(this);
        button_pause.setOnClickListener(this);
        button_prev.setOnClickListener(this);
        button_next.setOnClickListener(this);
        button_repeat.setOnClickListener(this);
        button_shuffle.setOnClickListener(this);

        // A new view starts with the start button showing; onResume or a prepared, unpaused or
        // playing broadcast switches it to the pause button.
        pauseMusicPlaying();
        // Without a service yet, the seek bar stays locked as for a song that is not playing.
        if (AquaPlayerController.musicService == null || !AquaPlayerController.musicService.isPlaying())
            seekBar.setEnabled(false);
        // CURRENT_FILE is static in Mp3Activity, so a rebuilt view picks up the song that was
        // showing before. Repeat and shuffle are only tinted when on, since a freshly inflated
        // button has no tint.
        if (Mp3Activity.CURRENT_FILE != null) {
            mp3_name.setText(Mp3Activity.CURRENT_FILE.getName());
            if (Mp3Activity.CURRENT_FILE.isFav)
                this.favorite_button.setImageResource(R.drawable.ic_favorite_white_24dp);
            else
                this.favorite_button.setImageResource(R.drawable.ic_favorite_border_white_24dp);
            if (AquaPlayerController.musicService != null) {
                if (AquaPlayerController.musicService.isRepeat())
                    button_repeat.setColorFilter(0xff2aca55);
                if (AquaPlayerController.musicService.isShuffle())
                    button_shuffle.setColorFilter(0xff2aca55);
            }
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek: the percentage is scaled back to the song length by
                // multiplying before dividing to keep integer precision, so progress 25 of a
                // duration of 200000 seeks to 50000.
                if (fromUser) {
                    seekBar.setProgress(progress);
                    AquaPlayerController.musicService.seekTo(AquaPlayerController.musicService.getDuration() * progress / 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Starts the one-second UI ticker, which keeps rescheduling itself until onDestroyView
        // removes it.
        handler.postDelayed(runnableCode, 1000);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the ticker so it no longer writes into this view's widgets after they are
        // destroyed.
        handler.removeCallbacks(runnableCode);
    }

    /**
     * Dispatches on the state extra. Any exception is swallowed so that a broadcast cannot crash
     * the fragment, including the NullPointerException that a switch on a missing extra throws.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                switch (intent.getStringExtra(MusicService.BROADCAST_EXTRA_STATE)) {
                    // The current song is handed to the activity first, then the icon is set from
                    // its isFav flag: filled when true, outlined otherwise.
                    case MusicService.BROADCAST_ORDER_FAV:
                        fav_interfaces.sendFav(AquaPlayerController.musicService.currentSong);
                        if (AquaPlayerController.musicService.currentSong.isFav)
                            favorite_button.setImageResource(R.drawable.ic_favorite_white_24dp);
                        else
                            favorite_button.setImageResource(R.drawable.ic_favorite_border_white_24dp);
                        break;
                    case MusicService.BROADCAST_EXTRA_PLAYING:
                        startMusicPlaying();
                        break;
                    case MusicService.BROADCAST_EXTRA_PAUSED:
                        pauseMusicPlaying();
                        break;
                    case MusicService.BROADCAST_EXTRA_UNPAUSED:
                        unPauseMusicPlaying();
                        break;
                    case MusicService.BROADCAST_EXTRA_PREPARED:
                        musicPlayerPrepared();
                        break;
                    // On a skip, the seek bar is reset and locked until the prepared broadcast
                    // enables it again. The activity is told through a message string taken from
                    // resources.
                    case MusicService.BROADCAST_EXTRA_SKIP_NEXT:
                        seekBar.setProgress(0);
                        seekBar.setEnabled(false);
                        communicationInterface.sendMessage(getString(R.string._next));
                        break;
                    case MusicService.BROADCAST_EXTRA_SKIP_PREVIOUS:
                        seekBar.setProgress(0);
                        seekBar.setEnabled(false);
                        communicationInterface.sendMessage(getString(R.string._prev));
                        break;
                    // Completion also resets both time labels to the timer string.
                    case MusicService.BROADCAST_EXTRA_COMPLETED:
                        seekBar.setProgress(0);
                        seekBar.setEnabled(false);
                        duration_time.setText(R.string.timer);
                        bufred_time.setText(R.string.timer);
                        communicationInterface.sendMessage(getString(R.string._end));
                        break;
                    case MusicService.BROADCAST_SERVICE_CLOSE:
                        communicationInterface.sendMessage(getString(R.string._close));
                        break;
                    // The toast is guarded on its own so that a failure there still lets the
                    // next-song message go out.
                    case MusicService.BROADCAST_NEED_CONNECTION:
                        try {
                            Toast.makeText(getContext(), R.string.you_need_connection, Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                        }
                        communicationInterface.sendMessage(getString(R.string._next));
                        break;
                }

            } catch (Exception ignored) {
            }
        }
    };

    /**
     * INVISIBLE keeps each button's layout space; this method and pauseMusicPlaying always show
     * exactly one of start and pause.
     */
    private void unPauseMusicPlaying() {
        button_pause.setVisibility(View.VISIBLE);
        button_start.setVisibility(View.INVISIBLE);
    }

    private void pauseMusicPlaying() {
        button_pause.setVisibility(View.INVISIBLE);
        button_start.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the views from the service's current song. The total starts from
     * Mp3Activity.CURRENT_FILE, or 0 if that fails, and is replaced by the service's own duration
     * when it is playing or paused. Progress is position times 100 over duration, so 30000 of
     * 120000 gives 25.
     */
    private void startMusicPlaying() {
        mp3_name.setText(AquaPlayerController.musicService.currentSong.getName());
        bufred_time.setText(utils.getDuration(0));
        try {
            duration_time.setText(utils.getDuration(Mp3Activity.CURRENT_FILE.getDuration()));
        } catch (Exception ex) {
            duration_time.setText(utils.getDuration(0));
        }
        seekBar.setProgress(0);
        if (AquaPlayerController.musicService.currentSong.isFav)
            favorite_button.setImageResource(R.drawable.ic_favorite_white_24dp);
        else
            favorite_button.setImageResource(R.drawable.ic_favorite_border_white_24dp);
        if (AquaPlayerController.musicService.isRepeat())
            button_repeat.setColorFilter(0xff2aca55);
        if (AquaPlayerController.musicService.isShuffle())
            button_shuffle.setColorFilter(0xff2aca55);
        if (AquaPlayerController.musicService.isPlaying() || AquaPlayerController.musicService.isPaused()) {
            seekBar.setProgress(((AquaPlayerController.musicService.getPosition() * 100) / (AquaPlayerController.musicService.getDuration())));
            duration_time.setText(utils.getDuration(AquaPlayerController.musicService.getDuration()));
        }
    }

    /**
     * Runs when the service reports a prepared song. It unlocks the seek bar that a skip locked
     * and switches to the pause button. It also refreshes the name, favourite icon and repeat and
     * shuffle state.
     */
    private void musicPlayerPrepared() {
        seekBar.setEnabled(true);
        duration_time.setText(utils.getDuration(AquaPlayerController.musicService.getDuration()));
        if (AquaPlayerController.musicService.isPlaying())
            bufred_time.setText(utils.getDuration(AquaPlayerController.musicService.getPosition()));
        mp3_name.setText(AquaPlayerController.musicService.currentSong.getName());
        unPauseMusicPlaying();
        if (AquaPlayerController.musicService.currentSong.isFav)
            favorite_button.setImageResource(R.drawable.ic_favorite_white_24dp);
        else
            favorite_button.setImageResource(R.drawable.ic_favorite_border_white_24dp);
        if (AquaPlayerController.musicService.isRepeat())
            button_repeat.setColorFilter(0xff2aca55);
        if (AquaPlayerController.musicService.isShuffle())
            button_shuffle.setColorFilter(0xff2aca55);
        // With one song or none, shuffle is forced off and its button hidden; a longer list shows
        // it again.
        if (AquaPlayerController.musicService.getList().size() <= 1) {
            if (AquaPlayerController.musicService.isShuffle())
                AquaPlayerController.musicService.toggleShuffle();
            button_shuffle.setVisibility(View.INVISIBLE);
        } else
            button_shuffle.setVisibility(View.VISIBLE);
        if (AquaPlayerController.musicService.isPlaying() || AquaPlayerController.musicService.isPaused()) {
            seekBar.setProgress(((AquaPlayerController.musicService.getPosition() * 100) / (AquaPlayerController.musicService.getDuration())));
            duration_time.setText(utils.getDuration(AquaPlayerController.musicService.getDuration()));
        }
    }


    /**
     * Only moves to the pause button; a paused service leaves the start button set in
     * onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AquaPlayerController.musicService != null && AquaPlayerController.musicService.isPlaying())
            unPauseMusicPlaying();
    }

    /**
     * Favourite, pause and start only call the service, and their UI changes arrive later through
     * broadcasts. Previous and next show the start button at once, until the new song reports
     * back.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.timer_button)
            Timer_CloseApp();
        else if (v.getId() == R.id.favorite_button)
            AquaPlayerController.musicService.favCurrentSong();
        else if (v.getId() == R.id.button_pause)
            AquaPlayerController.musicService.pausePlayer();
        else if (v.getId() == R.id.button_start)
            AquaPlayerController.musicService.unpausePlayer();
        else if (v.getId() == R.id.button_prev) {
            pauseMusicPlaying();
            playPrevious();
        } else if (v.getId() == R.id.button_next) {
            pauseMusicPlaying();
            playNext();
        } else if (v.getId() == R.id.button_repeat) {
            // Repeat and shuffle exclude each other: turning one on turns the other off and gives
            // its button the off tint. 0xff2aca55 is the on tint and 0xffb9b8b8 the off tint.
            AquaPlayerController.musicService.toggleRepeat();
            if (AquaPlayerController.musicService.isRepeat()) {
                if (AquaPlayerController.musicService.isShuffle()) {
                    AquaPlayerController.musicService.toggleShuffle();
                    button_shuffle.setColorFilter(0xffb9b8b8);
                }
                button_repeat.setColorFilter(0xff2aca55);
            } else {
                button_repeat.setColorFilter(0xffb9b8b8);
            }
        } else if (v.getId() == R.id.button_shuffle) {
            AquaPlayerController.musicService.toggleShuffle();
            if (AquaPlayerController.musicService.isShuffle()) {
                if (AquaPlayerController.musicService.isRepeat()) {
                    AquaPlayerController.musicService.toggleRepeat();
                    button_repeat.setColorFilter(0xffb9b8b8);
                }
                button_shuffle.setColorFilter(0xff2aca55);
            } else {
                button_shuffle.setColorFilter(0xffb9b8b8);
            }
        }

    }

    /**
     * Locks the seek bar, moves the service to the next song and starts it; with no service it
     * does nothing. playPrevious follows the same steps backwards.
     */
    public void playNext() {
        if (AquaPlayerController.musicService != null) {
            seekBar.setEnabled(false);
            AquaPlayerController.musicService.next(true);
            AquaPlayerController.musicService.playSong();
        }
    }

    public void playPrevious() {
        if (AquaPlayerController.musicService != null) {
            seekBar.setEnabled(false);
            AquaPlayerController.musicService.previous(true);
            AquaPlayerController.musicService.playSong();
        }
    }

    /**
     * The host activity must implement both Fav_Interfaces and CommunicationInterface, or these
     * casts throw ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fav_interfaces = (Fav_Interfaces) getActivity();
        communicationInterface = (CommunicationInterface) getActivity();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a service it is started again; the player view fills in once it plays.
        if (AquaPlayerController.musicService == null || AquaPlayerController.musicService.isPlaying()) {
            if (AquaPlayerController.musicService != null)
                startMusicPlaying();
            else {
                utils.reInitMusicService(getContext());
                if (AquaPlayerController.musicService != null && AquaPlayerController.musicService.isPlaying())
                    startMusicPlaying();
            }
        }
    }

    /**
     * Shows an interstitial, then a dialog with a numeric field prefilled from the
     * default_close_after_value resource. Confirming schedules the app close through
     * NotificationManager; cancelling just closes the dialog.
     */
    private void Timer_CloseApp() {
        utils.ShowInterstitial();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(R.string.retardateur);
        alertDialog.setMessage(R.string.close_player_after);
        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText("" + getResources().getInteger(R.integer.default_close_after_value));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        alertDialog.setView(input);
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton(R.string.confirme,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String minutes = input.getText().toString();
                        // An empty field sets no timer.
                        if (minutes.isEmpty())
                            return;
                        // The toast text is built from string resources, with a hard-coded
                        // fallback message if that lookup throws.
                        try {
                            Toast.makeText(getActivity(),
                                    getActivity().getString(R.string.close_after) + minutes + getActivity().getString(R.string.minutes), Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                            Toast.makeText(getActivity(),
                                    "سوف يتم إغلاق التطبيق بعد " + minutes + " دقيقة", Toast.LENGTH_SHORT).show();
                        }
                        // Minutes are converted to milliseconds, so 5 gives 300000.
                        NotificationManager.scheduleNotificationClose(getContext(),
                                Integer.parseInt(minutes) * 1000 * 60);
                        dialog.cancel();
                    }
                });
        alertDialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, and the
     * ticker runs on that thread.
     */
    Handler handler = new Handler();
    private Runnable runnableCode = new Runnable() {
        @Override
        public void run() {
            // The views are only updated while the service has a current song and is playing, and
            // each such tick enables the seek bar. Otherwise the elapsed label shows zero and the
            // seek bar is left as it is.
            if ((AquaPlayerController.musicService != null) && (AquaPlayerController.musicService.currentSong != null) && (AquaPlayerController.musicService.isPlaying())) {
                bufred_time.setText(utils.getDuration(AquaPlayerController.musicService.getPosition()));
                seekBar.setEnabled(true);
                seekBar.setProgress((AquaPlayerController.musicService.getPosition() * 100) / (AquaPlayerController.musicService.getDuration()));
                duration_time.setText(utils.getDuration(AquaPlayerController.musicService.getDuration()));
            } else bufred_time.setText(utils.getDuration(0));
            // The ticker reschedules itself every second until onDestroyView removes the
            // callback.
            handler.postDelayed(this, 1000);
        }
    };
}
