/*
 * Checks how the app starts. Launching SplashActivity stops with an exception. getArtistes stores
 * the fetched artiste list in Realm and then opens Home after a delay that depends on the outcome.
 * The ad code and app list fetches fill Realm and utils.APPS_LIST, or keep what was there when the
 * server fails. Responses come from the AppTestCase mock server, chosen through the answers map
 * keyed by string resource id. Each test waits with waitFor until the background work shows in
 * Realm before it asserts.
 */
package com.drarano.hamasiyanare.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.drarano.hamasiyanare.Modules.AdsObject;
import com.drarano.hamasiyanare.Modules.Apps;
import com.drarano.hamasiyanare.Modules.BannerAd;
import com.drarano.hamasiyanare.Modules.Files;
import com.drarano.hamasiyanare.Modules.InterstitialAd;
import com.drarano.hamasiyanare.R;
import com.drarano.hamasiyanare.utils.utils;

import io.realm.Realm;

import java.io.File;
import java.time.Duration;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartupTest extends AppTestCase {

    /**
     * The whole setup is expected to throw, so the launch never reaches the artiste fetch.
     */
    @Test(expected = RuntimeException.class)
    public void launchStopsAtTheLicenceCheck() {
        Robolectric.buildActivity(SplashActivity.class).setup();
    }

    @Test
    public void artisteListIsStoredAndHomeOpensAfterThreeSeconds() throws Exception {
        loadCatalogue();
        File gone = new File(app.getFilesDir(), "gone.mp3");
        // Before the fetch, 101 is a favourite, 102 claims a local file that does not exist, and
        // 103 is mid-download at 40. The assertions below check which of these survive the
        // refresh.
        file(101).isFav = true;
        file(102).isLocal = true;
        file(102).LocalPath = gone.getPath();
        file(103).download_in_progress = true;
        file(103).setProgress(40);

        SplashActivity splash = splash();
        splash.getArtistes();
        // The fetch runs in the background. It counts as done once file 102 is no longer marked
        // local, because its file is missing.
        waitFor(() -> !file(102).isLocal);

        assertEquals(2, Realm.getDefaultInstance().where(com.drarano.hamasiyanare.Modules.Artiste.class).count());
        List<Files> files = Realm.getDefaultInstance().where(Files.class).findAll();
        assertEquals(12, files.size());
        // Every stored file belongs to artiste 1, and artiste 2 ends up with no files.
        for (Files file : files)
            assertEquals(1, file.artiste_Full.getId());
        assertEquals(0, artiste(2).getFiles().size());
        // The favourite flag is kept. The missing local file drops to an empty path, and the
        // interrupted download is reset to not in progress with progress 0.
        assertTrue(file(101).isFav);
        assertEquals("", file(102).LocalPath);
        assertFalse(file(103).download_in_progress);
        assertEquals(0, file(103).getProgress());

        // Home opens 3000 ms after a successful fetch: not after 2999 ms, but one millisecond
        // later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void serverDownClearsDownloadFlagsAndOpensHomeAfterFiveSeconds() throws Exception {
        loadCatalogue();
        file(104).download_in_progress = true;
        // With the server shut down the fetch fails. The download flags are still cleared, and
        // Home opens after 5000 ms instead of 3000.
        server.shutdown();

        SplashActivity splash = splash();
        splash.getArtistes();
        waitFor(() -> !file(104).download_in_progress);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Home.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anErrorStatusOrAnUnreadableListOpensHomeAsWhenTheServerIsDown() throws Exception {
        loadCatalogue();
        // An error status and an unreadable body are each treated like a down server. The flag is
        // set again before each round so that the wait has a change to observe.
        for (MockResponse answer : new MockResponse[]{new MockResponse().setResponseCode(404), new MockResponse().setBody("<html>")}) {
            file(104).download_in_progress = true;
            answers.put(R.string.list_code, answer);

            SplashActivity splash = splash();
            splash.getArtistes();
            waitFor(() -> !file(104).download_in_progress);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
            assertEquals(Home.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void adsAndAppsServerErrorsKeepTheAppsAndStillPrepareAnInterstitial() throws Exception {
        // The list object is held so that assertSame can show the failed app fetch left this very
        // list in place.
        List<Apps> apps = utils.APPS_LIST;
        answers.put(R.string.app_code, new MockResponse().setResponseCode(404));
        utils.GetOurApps(app);
        utils.GetAdsCodes(app);
        // A successful ad fetch prepares one interstitial and marks it used.
        waitFor(() -> usedInterstitials() == 1);

        // A 404 for the ad codes keeps the stored codes and still prepares the other interstitial,
        // so both are now used.
        answers.put(R.string.add_code, new MockResponse().setResponseCode(404));
        utils.GetAdsCodes(app);
        waitFor(() -> usedInterstitials() == 2);
        answers.put(R.string.add_code, new MockResponse().setBody("<html>"));
        utils.GetAdsCodes(app);
        // An unreadable body also keeps the stored codes. With both interstitials already used,
        // preparing one starts over, so the used count falls back to 1.
        waitFor(() -> usedInterstitials() == 1);
        assertSame(apps, utils.APPS_LIST);
    }

    /**
     * Counts the stored interstitials whose isUsed flag is set, the mark each preparation leaves.
     */
    private static long usedInterstitials() {
        return Realm.getDefaultInstance().where(InterstitialAd.class).equalTo("isUsed", true).count();
    }

    @Test
    public void adCodesAndOurAppsAreFetched() throws Exception {
        utils.GetAdsCodes(app);
        utils.GetOurApps(app);
        // Both fetches run in the background. The wait ends when one AdsObject is stored and the
        // app list holds two entries.
        waitFor(() -> Realm.getDefaultInstance().where(AdsObject.class).count() == 1 && utils.APPS_LIST.size() == 2);

        AdsObject ads = Realm.getDefaultInstance().where(AdsObject.class).findFirst();
        assertEquals(2, ads.getBannerAd().size());
        assertEquals(2, ads.getInterstitialAd().size());
        assertEquals("native-2", ads.getNativeAd().get(1).getCode());
        // The banners are also stored as Realm objects of their own, two in all.
        assertEquals(2, Realm.getDefaultInstance().where(BannerAd.class).count());
        assertEquals("أناشيد مختارة", utils.APPS_LIST.get(0).getName());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.quran", utils.APPS_LIST.get(1).getLink());
    }
}
