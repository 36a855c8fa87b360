/*
 * Shows the now-playing screen for one song, ties it to the shared music service in
 * AquaPlayerController, and keeps the like, download, share and set-as buttons in step with the
 * static CURRENT_FILE. onCreate registers the receivers and builds views, fragments and ads.
 * initService then finds the song whose id came in the intent and plays or resumes it, and initFav
 * paints the buttons and attaches their handlers. initFav runs again on NEXT or PREV from
 * sendMessage and when a download completes, so each call repaints the buttons and replaces the
 * handlers it sets, while END only clears CURRENT_FILE.
 */
package com.drarano.hamasiyanare.Activities;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.NativeExpressAdView;
import com.melnykov.fab.FloatingActionButton;
import com.drarano.hamasiyanare.Fragments.OurApps_Fragment;
import com.drarano.hamasiyanare.Fragments.Player_Fragment;
import com.drarano.hamasiyanare.Interfaces.CommunicationInterface;
import com.drarano.hamasiyanare.Interfaces.Fav_Interfaces;
import com.drarano.hamasiyanare.Modules.Files;
import com.drarano.hamasiyanare.R;
import com.drarano.hamasiyanare.Services.DownloadService;
import com.drarano.hamasiyanare.utils.AquaPlayerController;
import com.drarano.hamasiyanare.utils.SetAs;
import com.drarano.hamasiyanare.utils.utils;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

public class Mp3Activity extends AppCompatActivity implements Fav_Interfaces, CommunicationInterface {
    /**
     * One request code serves both the storage and the write-settings requests, so
     * onRequestPermissionsResult tells them apart by permission name, not by code.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Static, so it outlives this activity instance. initFav and every click handler read it at
     * call time, notifEnd sets it to null, and the error paths reload it from Realm by the
     * service's current song id.
     */
    public static Files CURRENT_FILE = null;
    FloatingActionButton LikeButton, downloadButton, shareButton, setAsdButton;
    TextView mp3Title;
    ProgressBar progressBar2;
    ImageView imageLogo, imageCover;
    //this will get the file when start
    int FILE_ID;
    NativeExpressAdView native_adView;
    Toolbar toolbar;
    /**
     * Registered with the context rather than LocalBroadcastManager, so any broadcast of
     * utils.FinishAppIntent closes this screen.
     */
    private final BroadcastReceiver FinishApp = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp3);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Safe to dereference because setSupportActionBar just installed the toolbar as the action
        // bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Two receivers are registered here: the global finish one, and a local one for download
        // completion; onDestroy unregisters both.
        registerReceiver(FinishApp, new IntentFilter(utils.FinishAppIntent));
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getBaseContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadService.MESSAGE_COMPLETE);
        bManager.registerReceiver(broadcastReceiver, intentFilter);
        // initView must run before buttonClicks and initFav, because they dereference the button
        // fields that it fills.
        initView();
        initService();
        buttonClicks();
        start_Ads();
        initFav();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(FinishApp);
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes to Home with CLEAR_TOP, which removes activities above an existing
        // Home instead of stacking a new one, and then finishes this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(Mp3Activity.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initFav() {
        // The first two blocks swallow any exception, including a null CURRENT_FILE; past the
        // protection check, a null CURRENT_FILE (after END) leaves the screen as it is.
        try {
            //init fav
            if (CURRENT_FILE.isFav) {
                LikeButton.setImageResource(R.drawable.ic_favorite_white_24dp);
            } else {
                LikeButton.setImageResource(R.drawable.ic_favorite_border_white_24dp);
            }
        } catch (Exception e) {
        }

        try {
            //load artist picture there
            if (CURRENT_FILE.artiste_Full != null) {
                if (CURRENT_FILE.artiste_Full.getCover() != null && !CURRENT_FILE.artiste_Full.getCover().equals("")) {
                    Picasso.with(getBaseContext())
                            .load(CURRENT_FILE.artiste_Full.getCover())
                            .placeholder(R.drawable.no_image)
                            .error(R.drawable.no_image)
                            .into(imageCover);
                } else {
                    imageCover.setImageResource(R.drawable.no_image);
                }
            } else {
                imageCover.setImageResource(R.drawable.no_image);
            }
        } catch (Exception e) {
        }



        // When utils.protection returns false, this throws a RuntimeException, and it checks again
        // on every initFav call, including calls from the download receiver and from sendMessage.
        if (!utils.protection(getBaseContext())) {
            throw new RuntimeException();
        }
        if (CURRENT_FILE == null)
            return;
        //set download button

        //check if the file in the download service
        if (CURRENT_FILE.download_in_progress || utils.ExistInDownloadList(CURRENT_FILE.getId())) {
            // Marks the file as already queued when it is downloading now or waits in the download
            // list. Both branches below then repaint the button and override this tint.
            downloadButton.setColorFilter(0xffe2e255);
            downloadButton.setImageResource(R.drawable.ic_cloud_done_white_24dp);
        }
        //check if is Local so then we don't need to download it
        if (CURRENT_FILE.isLocal) {
            // A listener left from an earlier, remote song would download this local one again.
            downloadButton.setOnClickListener(null);
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setColorFilter(0xff2aca55);
            downloadButton.setImageResource(R.drawable.ic_cloud_done_white_24dp);
        } else {
            // For a remote file the download icon and colours are reset first, because the same
            // button may still show the done state of the previous song.
            downloadButton.setColorFilter(0xffb9b8b8);
            downloadButton.setImageResource(R.drawable.ic_file_download_white_24dp);
            downloadButton.setColorNormalResId(R.color.down_normal);
            //check if the file is in process to set button in a mood

            if (CURRENT_FILE.download_in_progress || utils.ExistInDownloadList(CURRENT_FILE.getId())) {
                downloadButton.setImageResource(R.drawable.ic_cloud_done_white_24dp);
                downloadButton.setColorNormalResId(R.color.withe_selected);
            }
            // A click needs network first, then storage permission. When the permission is
            // missing, the download starts from onRequestPermissionsResult once it is granted.
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (utils.isInternetAvailable(getBaseContext())) {
                        Toast.makeText(getBaseContext(), R.string.file_selected_to_download, Toast.LENGTH_SHORT).show();
                        if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            downloadButton.setImageResource(R.drawable.ic_cloud_done_white_24dp);
                            downloadButton.setColorNormalResId(R.color.withe_selected);
                            startDownload();
                        } else {
                            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        }
                    } else {
                        Toast.makeText(getBaseContext(), "لا يوجد لديك إتصال بالأنترنت", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        //set on click for share Button
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setShareIntent();
            }
        });

        //set on click for set AS music
        setAsdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Realm realm = Realm.getDefaultInstance();
                try {
                    if (CURRENT_FILE.isLocal) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (Settings.System.canWrite(getBaseContext())) {
                                setAsDialog();
                            } else {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:" + getBaseContext().getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        } else {
                            if (checkPermission(Manifest.permission.WRITE_SETTINGS)) {
                                setAsDialog();
                            } else {
                                requestPermission(Manifest.permission.WRITE_SETTINGS);
                            }
                        }
                    } else {
                        Toast.makeText(getBaseContext(), R.string.you_need_download_file, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any exception, such as a null CURRENT_FILE, shows a wait message and reloads
                    // CURRENT_FILE from Realm by the id of the service's current song.
                    Toast.makeText(getBaseContext(),
                            "إنتطر قليلا ريثما يتم تحميل الملف", Toast.LENGTH_SHORT).show();
                    //we need to refresh the  CURRENT_FILE
                    CURRENT_FILE = realm.where(Files.class).equalTo("id", AquaPlayerController.musicService.currentSong.getId()).findFirst();

                }
            }
        });
        // The title is set last, so if an earlier unguarded line throws, the previous song's title
        // stays on screen.
        mp3Title.setText(CURRENT_FILE.getName());
    }

    /**
     * Finds the Realm copy of CURRENT_FILE by id. If no download is running, it starts
     * DownloadService with that id; otherwise it appends the id to the download list to be handled
     * later.
     */
    private void startDownload() {


        Realm realm = Realm.getDefaultInstance();

        try {
            //show a interstitial if it's loaded
            utils.ShowInterstitial();
            // findFirst gives null when no stored file has this id, and then file.getId() throws,
            // which sends control to the catch below.
            Files file = realm.where(Files.class).equalTo("id", CURRENT_FILE.getId()).findFirst();
            if (!DownloadService.inProgress()) {

                Intent intent = new Intent(getBaseContext(), DownloadService.class);

                intent.putExtra("file_id", file.getId());

                getBaseContext().startService(intent);
            } else {
                utils.AddDownloadList(file.getId());
            }
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), "إنتطر قليلا ريثما يتم تحميل الملف", Toast.LENGTH_SHORT).show();
            // Same recovery as the set-as handler: CURRENT_FILE is reloaded by the id of the song
            // the service is playing.
            CURRENT_FILE = realm.where(Files.class).equalTo("id", AquaPlayerController.musicService.currentSong.getId()).findFirst();
        }

    }

    /**
     * Builds a dialog with four targets plus cancel. Each button applies CURRENT_FILE as it is at
     * click time, not as it was when the dialog opened, and a choice does not dismiss the dialog.
     */
    void setAsDialog() {
        final Dialog dialog = new Dialog(this);
        //setting custom layout to dialog
        dialog.setContentView(R.layout.set_as_dialog);
        dialog.setTitle(R.string.app_let_you);


        //adding button click event
        Button mobile_ringtone = (Button) dialog.findViewById(R.id.mobile_ringtone);
        Button message_ringtone = (Button) dialog.findViewById(R.id.message_ringtone);
        Button notification_ringtone = (Button) dialog.findViewById(R.id.notification_ringtone);
        Button alarm_ringtone = (Button) dialog.findViewById(R.id.alarm_ringtone);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);

        mobile_ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetAs.setAsRingtone(getBaseContext(), CURRENT_FILE);
            }
        });
        // The message button calls the same SetAs.setAsNOTIFICATION as the notification button
        // below.
        message_ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetAs.setAsNOTIFICATION(getBaseContext(), CURRENT_FILE);
            }
        });

        notification_ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetAs.setAsNOTIFICATION(getBaseContext(), CURRENT_FILE);
            }
        });
        alarm_ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetAs.setAsALARM(getBaseContext(), CURRENT_FILE);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }


    //The broadcast receiver used to receive statuses from the service
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The done state is painted directly, and then initFav repaints from CURRENT_FILE. If
            // that object still has isLocal false, initFav's remote branch shows the download icon
            // again, or the done icon when the id is still in progress or queued.
            if (intent.getAction().equals(DownloadService.MESSAGE_COMPLETE)) {
                Log.d("DownloadComplete", "Download Complete in Activity");
                //the file is local now, so show the button as downloaded and refresh the views
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setColorFilter(0xff2aca55);
                downloadButton.setColorNormalResId(R.color.down_normal);
                downloadButton.setImageResource(R.drawable.ic_cloud_done_white_24dp);
                initFav();
            }


        }

    };

    /**
     * result starts at 0, the value of PackageManager.PERMISSION_GRANTED, so any Type other than
     * the two listed is reported as granted.
     */
    private boolean checkPermission(String Type) {
        int result = 0;
        if (Type.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            result = ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        else if (Type.equals(Manifest.permission.WRITE_SETTINGS))
            result = ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WRITE_SETTINGS);

        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission(String Type) {

        // Only one permission is asked per request, so permissions[0] in the result names it.
        ActivityCompat.requestPermissions(this, new String[]{Type}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty grantResults, as when the request is cancelled, takes the denied
                // branch. A grant then routes by permission: storage starts the download, and
                // write-settings opens the set-as dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        startDownload();
                    } else if (permissions[0].equals(Manifest.permission.WRITE_SETTINGS) || permissions[0].equals(Settings.ACTION_MANAGE_WRITE_SETTINGS)) {
                        setAsDialog();
                    }
                } else {
                    Toast.makeText(getBaseContext(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * Restarts the service through utils, points it at nowPlayingList and chooses index 0 if no
     * song is set. It then finds the list position of FILE_ID by a linear scan in which the first
     * match wins.
     */
    private void initService() {

        utils.reInitMusicService(getBaseContext());

        // The service may still be null after reInitMusicService, and then nothing in this method
        // runs.
        if (AquaPlayerController.musicService != null) {

            AquaPlayerController.musicService.setList(AquaPlayerController.nowPlayingList);
            if (AquaPlayerController.musicService.currentSong == null)
                AquaPlayerController.musicService.setSong(0);

            if (!utils.protection(getBaseContext())) {
                throw new RuntimeException();
            }
            //get the file ID
            FILE_ID = getIntent().getIntExtra(utils.FILE_INTENT_KEY, -1);

            //check if the ID exists in the list
            if (AquaPlayerController.musicService.getList().size() > 0) {
                Files currentSong = null;
                int currentSongIndexInList = -1;
                for (int i = 0; i < AquaPlayerController.musicService.getList().size(); i++) {
                    if (AquaPlayerController.musicService.getList().get(i).getId() == FILE_ID) {
                        currentSongIndexInList = i;
                        currentSong = AquaPlayerController.musicService.getList().get(i);
                        Log.d("TestList", "Position : " + i + "   File_Name : " + currentSong.getName());
                        break;
                    }
                }

                // No matching id leaves the service on whatever song it already had.
                if(currentSongIndexInList == -1){
                    return;
                }

                // if the file is the one already playing, don't start over, just resume it
                if (AquaPlayerController.musicService.currentSong != null && currentSong != null && currentSong.getId() == AquaPlayerController.musicService.currentSong.getId()) {
                    if (AquaPlayerController.musicService.isPaused()) {
                        AquaPlayerController.musicService.togglePlayback();
                    }
                } else {
                    AquaPlayerController.musicService.setSong(currentSongIndexInList);
                    AquaPlayerController.musicService.playSong();
                }
            }
        }
    }


    private void initView() {
        mp3Title = (TextView) findViewById(R.id.mp3Title);
        imageLogo = (ImageView) findViewById(R.id.imageLogo);
        imageCover = (ImageView) findViewById(R.id.imageCover);
        shareButton = (FloatingActionButton) findViewById(R.id.shareButton);
        LikeButton = (FloatingActionButton) findViewById(R.id.LikeButton);
        downloadButton = (FloatingActionButton) findViewById(R.id.downloadButton);
        setAsdButton = (FloatingActionButton) findViewById(R.id.setAsdButton);

        progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
        // The player fragment is added, and the apps fragment only when the device is online;
        // fragments restored with a recreated screen are not added again.
        if (getSupportFragmentManager().findFragmentByTag("player_inside_player") == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.player_fragment, new Player_Fragment(), "player_inside_player")
                    .commit();
        }
        if (utils.isInternetAvailable(getBaseContext()) && getSupportFragmentManager().findFragmentByTag("ourApps_inside_player") == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.OurApps, new OurApps_Fragment(), "ourApps_inside_player")
                    .commit();
        }
    }

    private void buttonClicks() {
        //on Fav
        LikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //show a interstitial if it's loaded
                utils.ShowInterstitial();
                AquaPlayerController.musicService.favCurrentSong();
            }
        });
    }

    @Override
    public void sendFav(Files file) {
        //notify the fav button when clicked
        if (file.isFav) {
            LikeButton.setImageResource(R.drawable.ic_favorite_white_24dp);
        } else {
            LikeButton.setImageResource(R.drawable.ic_favorite_border_white_24dp);
        }
    }

    @Override
    public void sendMessage(String s) {
        // Strings other than these four are ignored. NEXT and PREV both rerun initFav, END only
        // clears CURRENT_FILE without repainting, and CLOSED finishes the screen.
        switch (s) {
            case "NEXT":
                notifNext();
                Log.d("TestList", "Notif Next");
                break;
            case "PREV":
                notifPrev();
                Log.d("TestList", "Notif PREV");
                break;
            case "END":
                notifEnd();
                Log.d("TestList", "Notif END");
                break;
            case "CLOSED":
                finish();
                Log.d("TestList", "Notif FIN");
                break;
        }
    }

    public void notifNext() {
        initFav();
    }

    private void notifPrev() {
        initFav();
    }

    private void notifEnd() {
        // After this, any later initFav call stops just after the protection check and leaves the
        // buttons as they are.
        CURRENT_FILE = null;
    }

    private void start_Ads() {
        native_AdsInit();

    }

    private void native_AdsInit() {
        // Without network, no ad is created and the native ad container is left as it is.
        if (utils.isInternetAvailable(getBaseContext())) {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.adView_native);
            native_adView = utils.nativAds(getBaseContext(), linearLayout);
        }
    }

    //share intent optimizator
    public void setShareIntent() {
        // Shares the app's share-message text through a chooser, not the song or its file.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message));
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_app)));
    }

}
