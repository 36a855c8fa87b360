package com.drarano.hamasiyanare.Activities;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.drarano.hamasiyanare.Fragments.Files_Fragment;
import com.drarano.hamasiyanare.Modules.Artiste;
import com.drarano.hamasiyanare.Modules.Files;
import com.drarano.hamasiyanare.R;
import com.drarano.hamasiyanare.Services.DownloadService;
import com.drarano.hamasiyanare.Services.MusicService;
import com.drarano.hamasiyanare.utils.AquaPlayerController;
import com.drarano.hamasiyanare.utils.utils;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Shared set-up: a fresh store and app state, and a local server that plays the catalogue server
 * (the three JSON files under their path codes) and serves each song's bytes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Every song reports this length; MusicServiceTest expects the same value to be stored as the
     * file's duration.
     */
    protected static final int DURATION = 200000;
    protected Application app;
    protected MockWebServer server;
    /** What the service's MediaPlayer was given to play, in order. */
    protected final List<DataSource> played = new ArrayList<>();
    /** Answers that replace the JSON file, by the path code's string id. */
    protected final Map<Integer, MockResponse> answers = new ConcurrentHashMap<>();

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A fresh process each test: no local receivers are left from the last one.
        Field localBroadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        localBroadcasts.setAccessible(true);
        localBroadcasts.set(null, null);
        // The store file is deleted before initRealm, so no rows carry over from an earlier test.
        Realm.deleteRealm(new RealmConfiguration.Builder().build());
        utils.initRealm(app);
        utils.ARTISTES_LIST = new ArrayList<>();
        utils.APPS_LIST = new ArrayList<>();
        utils.DOWNLOAD_LIST.clear();
        // As on Android, unbinding does not report a disconnection.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // Static service and player state lives across tests in one JVM, so it is reset here.
        AquaPlayerController.stopMusicService(app);
        MusicService.instanceMusicService = null;
        DownloadService.instanceDownloadService = null;
        Mp3Activity.CURRENT_FILE = null;
        utils.interstitial_AddInit(app);
        played.clear();
        // Records every data source a MediaPlayer is given, and reports each one as DURATION long
        // with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(DURATION, 0);
        });

        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/songs/"))
                    return new MockResponse().setBody(new Buffer().write(song(path)))
                            .throttleBody(8, 100, TimeUnit.MILLISECONDS);
                // A catalogue request's first path segment is one of these string resources; a
                // test's entry in answers takes precedence over the file.
                for (int code : new int[]{R.string.list_code, R.string.app_code, R.string.add_code}) {
                    String prefix = "/" + app.getString(code) + "/";
                    if (path.startsWith(prefix) && answers.containsKey(code))
                        return answers.get(code);
                    if (path.startsWith(prefix))
                        return new MockResponse().setBody(resource(path.substring(prefix.length(), path.indexOf('?'))));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Points every app request at this local server.
        utils.SERVER_URL = server.url("/").toString();
    }

    @After
    public void tearDownServer() throws IOException {
        server.shutdown();
    }

    /** The bytes the server gives for a song path. */
    protected static byte[] song(String path) {
        return ("audio of " + path).getBytes();
    }

    protected String resource(String name) {
        InputStream in = getClass().getClassLoader().getResourceAsStream(name);
        // The "\A" delimiter reads the whole file at once. {server} becomes this server's URL, so
        // links in the JSON lead back here.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next().replace("{server}", server.url("/").toString());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as callbacks from other threads arrive. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for up to 10 s, running main-looper tasks between checks.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            Thread.sleep(10);
            idle();
        }
    }

    /** A splash whose Realm is set up, as its onCreate does before the licence check. */
    protected SplashActivity splash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        // Set directly because the activity is built without onCreate.
        splash.realm = Realm.getDefaultInstance();
        return splash;
    }

    /** Startup's fetch of the artiste list from the local server into the store, up to Home. */
    protected void loadCatalogue() throws Exception {
        splash().getArtistes();
        waitFor(() -> Realm.getDefaultInstance().where(Files.class).count() > 0);
        // Advances the main looper 3 s so delayed posts from the splash run. Started activities
        // are then cleared so each test sees only its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        shadowOf(app).clearNextStartedActivities();
    }

    protected static Files file(int id) {
        return Realm.getDefaultInstance().where(Files.class).equalTo("id", id).findFirst();
    }

    protected static Artiste artiste(int id) {
        return Realm.getDefaultInstance().where(Artiste.class).equalTo("id", id).findFirst();
    }

    /** Plays the system's part: creates MusicService and hands its binder to the app's bind. */
    protected MusicService startMusicService() {
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        // The app's bind to MusicService then receives this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(null));
        utils.reInitMusicService(app);
        idle();
        return service;
    }

    /** Plays the song at that index of the first artiste's list, as Mp3Activity asks it. */
    protected MusicService play(int index) {
        MusicService service = startMusicService();
        service.setList(artiste(1).getFiles());
        service.setSong(index);
        service.playSong();
        idle();
        return service;
    }

    /** Home showing the songs of the artiste at that position. */
    protected Home homeWithFiles(int position) {
        // The full lifecycle is needed so the fragment transaction from sendMessage can commit.
        Home home = Robolectric.buildActivity(Home.class).create().start().postCreate(null).resume().get();
        home.sendMessage(String.valueOf(position));
        idle();
        return home;
    }

    protected static Files_Fragment filesFragment(Home home) {
        // This is null once Back has popped the fragment.
        return (Files_Fragment) home.getSupportFragmentManager().findFragmentById(R.id.files_container);
    }
}
