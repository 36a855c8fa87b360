package com.drarano.hamasiyanare.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.drarano.hamasiyanare.Modules.Files;
import com.drarano.hamasiyanare.Services.MusicService;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.List;

/**
 * Process-wide static state for the music service, the Realm song list and this package's version
 * info.
 */
public class AquaPlayerController {

    /** Settings for the app */
    public static Settings settings = new Settings();

    /** Music Service Class Field */
    public static MusicService musicService = null;

    /** The realm instance */
    static Realm realm;

    /** The current playing list */
    public static List<Files> nowPlayingList = null;

    /** The list of all the songs */
    public static List<Files> songs;

    /**
     * Default package name until initialize() replaces it with the running package's name.
     */
    public static String packageName = "com.medvepps.chilatmostiraanare";
    public static String versionName = "<unknown>";
    /**
     * -1 and "<unknown>" remain when the package info lookup fails.
     */
    public static int versionCode = -1;
    public static long firstInstalledTime = -1;
    public static long lastUpdatedTime = -1;

    /**
     * Must run before startMusicService(), because the service connection hands it the songs list
     * queried here.
     */
    public static void initialize(Context c) {
        try {
            // This works only if a default Realm configuration is already set; otherwise the catch
            // sets one up.
            realm = Realm.getDefaultInstance();
        }catch (Exception e){

            Realm.init(c);
            RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
                    .build();
            Realm.setDefaultConfiguration(realmConfiguration);
            try{
                realm = Realm.getDefaultInstance();
            }catch (Exception ex){
                // If opening still fails, the Realm file is deleted and recreated empty, which
                // discards every stored song and ad record.
                Realm.deleteRealm(realmConfiguration);
                Realm.setDefaultConfiguration(realmConfiguration);

            }
            // Reopened outside the inner try, so a second failure after the delete propagates to
            // the caller.
            realm = Realm.getDefaultInstance();

        }
        // query songs
         songs = realm.where(Files.class).findAll();
        // Fill data packages
        packageName = c.getPackageName();
        // NameNotFoundException is ignored, so the version fields keep their defaults.
        try {
            PackageInfo packageInfo = c.getPackageManager().getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
            firstInstalledTime = packageInfo.firstInstallTime;
            lastUpdatedTime = packageInfo.lastUpdateTime;
        }catch (PackageManager.NameNotFoundException e){
        }
    }

    /**
     * Shared by every caller of startMusicService(), so only one binding is expected at a time.
     */
    public static ServiceConnection musicConnection = new ServiceConnection(){

        /** Connect to the musicService and initialize its instance */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicService.MusicBinder binder = (MusicService.MusicBinder)service;
            musicService = binder.getService();
            // Passes the songs list, which is null if initialize() has not run yet.
            musicService.setList(songs);
            musicService.musicBound = true;
        }

        /** disconnect from the music Service*/
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // musicService stays non-null here and only loses its bound flag.
            musicService.musicBound = false;
        }
    };

    /** The intent of the musicService to be used as start or stop variable */
    private static Intent musicServiceIntent = null;

    /**
     * The guard skips a second bind while a service is known, so the connection is registered only
     * once.
     */
    public static void startMusicService(Context c){
        if(musicServiceIntent == null && musicService == null) {
            musicServiceIntent = new Intent(c, MusicService.class);
            // Binding gives access to the instance, and starting it keeps the service running
            // after the client unbinds. The application binds, so the binding outlives screens.
            c.getApplicationContext().bindService(musicServiceIntent, musicConnection, Context.BIND_AUTO_CREATE);
            c.startService(musicServiceIntent);
        }
    }
    /**
     * Stops the service and releases the binding made with musicConnection.
     */
    public static void stopMusicService(Context c){
        if(musicServiceIntent != null){
            c.getApplicationContext().unbindService(musicConnection);
            c.stopService(musicServiceIntent);
            musicServiceIntent = null;
            musicService = null;
        }
    }


}
