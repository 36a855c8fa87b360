/*
 * Exercises downloading and "set as" from the song list that Home shows. A download click marks
 * the song as in progress and starts DownloadService, whose work the test runs on its own thread;
 * a second click during that work is queued in utils.DOWNLOAD_LIST, and both songs must end up
 * saved, marked local, and announced by local broadcasts in order. Without storage permission, the
 * service starts only after the grant. For "set as", a provider registered under the MediaStore
 * authority records the rows the app writes, and each dialog button must make the song the
 * matching default sound.
 */
package com.drarano.hamasiyanare.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.drarano.hamasiyanare.Adapters.Mp3_Adapter;
import com.drarano.hamasiyanare.Fragments.Files_Fragment;
import com.drarano.hamasiyanare.R;
import com.drarano.hamasiyanare.Services.DownloadService;
import com.drarano.hamasiyanare.utils.utils;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

public class DownloadAndSetAsTest extends AppTestCase {

    /**
     * The path where a downloaded song must land: a folder named after the app under the public
     * Downloads folder, and a name such as "file_101_<song name>.mp3" for id 101.
     */
    private File downloaded(int id) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                app.getString(R.string.app_name));
        return new File(folder, "file_" + id + "_" + file(id).getName() + ".mp3");
    }

    /** Plays the system's part: runs the started DownloadService's work on its own thread. */
    private Thread runDownloadService(Intent start) throws Exception {
        // Checks that the started intent targets DownloadService before a service is built from
        // it.
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        DownloadService service = Robolectric.buildService(DownloadService.class, start).create().get();
        // onHandleIntent is protected, so it is reached by reflection; it runs on a worker thread
        // because waitFor keeps the main looper busy, and the server throttles each song to 8
        // bytes per 100 ms, so the 23 bytes of "audio of /songs/101.mp3" take about three chunks,
        // long enough for the second click.
        Method onHandleIntent = DownloadService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        Thread worker = new Thread(() -> {
            try {
                // The Runnable cannot throw checked exceptions, so reflective failures are
                // rethrown unchecked on the worker thread.
                onHandleIntent.invoke(service, start);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        worker.start();
        return worker;
    }

    @Test
    public void downloadSavesTheSongAndQueuesTheNextOne() throws Exception {
        loadCatalogue();
        Files_Fragment files = filesFragment(homeWithFiles(0));
        List<Integer> completed = new ArrayList<>();
        // Registered before any click so that both completion broadcasts are caught; -1 marks a
        // broadcast without the id extra.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed.add(intent.getIntExtra("download", -1));
            }
        }, new IntentFilter(DownloadService.MESSAGE_COMPLETE));
        // Granting up front makes the click start the service at once instead of asking for the
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        files.onItemClick(Mp3_Adapter.DOWNLOAD_TYPE, 101);
        assertTrue(file(101).download_in_progress);
        Thread worker = runDownloadService(shadowOf(app).getNextStartedService());
        // Waits until the service reports work in progress, so the next click meets a busy service
        // and is queued.
        waitFor(DownloadService::inProgress);
        files.onItemClick(Mp3_Adapter.DOWNLOAD_TYPE, 102);
        assertEquals(102, (int) utils.DOWNLOAD_LIST.get(0));
        // Only one onHandleIntent run exists here, so that run must also take 102 from the queue;
        // join gives it up to 10 seconds.
        worker.join(10000);
        // Delivers the local broadcasts that were posted to the main looper.
        idle();

        for (int id : new int[]{101, 102}) {
            assertArrayEquals(song("/songs/" + id + ".mp3"), Files.readAllBytes(downloaded(id).toPath()));
            assertTrue(file(id).isLocal);
            assertEquals(downloaded(id).getPath(), file(id).LocalPath);
        }
        assertEquals(101, (int) completed.get(0));
        assertEquals(102, (int) completed.get(1));
        assertTrue(utils.DOWNLOAD_LIST.isEmpty());
        assertFalse(DownloadService.inProgress());
        // The wake lock must be released once the queue is empty.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void downloadAsksForStorageAndStartsOnceGranted() throws Exception {
        loadCatalogue();
        Home home = homeWithFiles(0);

        filesFragment(home).onItemClick(Mp3_Adapter.DOWNLOAD_TYPE, 103);
        // Without the grant, the click asks for storage permission through the activity and starts
        // nothing.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(shadowOf(app).getNextStartedService());

        // Answers the request as the user would, with the same request code, after which the
        // service starts with file_id 103.
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(103, shadowOf(app).getNextStartedService().getIntExtra("file_id", -1));
    }

    /** Plays the system's MediaStore as this app's target knows it: rows by their file path. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Rows are kept in insertion order; inserted is never lowered, so ids keep rising 1, 2, 3
         * even after deletes.
         */
        final List<ContentValues> rows = new ArrayList<>();
        int inserted;
        /**
         * When set, insert returns null, as a failing insert does.
         */
        boolean full;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (full)
                return null;
            rows.add(values);
            return ContentUris.withAppendedId(uri, ++inserted);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            int before = rows.size();
            // The selection is expected in the form "column=?": stripping "=?" gives the column
            // name, and rows whose value there equals the first argument are removed.
            rows.removeIf(row -> row.getAsString(selection.replace("=?", "")).equals(selectionArgs[0]));
            return before - rows.size();
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void setAsDialogMakesTheSongEachDefaultSound() throws Exception {
        loadCatalogue();
        // Writes the song to its download path and marks the stored record local, as a finished
        // download leaves it.
        File song = downloaded(101);
        song.getParentFile().mkdirs();
        Files.write(song.toPath(), song("/songs/101.mp3"));
        file(101).isLocal = true;
        file(101).LocalPath = song.getPath();
        // Registers the provider under the MediaStore authority so the app's MediaStore calls
        // reach it.
        MediaStoreProvider mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Home home = homeWithFiles(0);

        filesFragment(home).onItemClick(Mp3_Adapter.SET_AS_TYPE, 101);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        int[] buttons = {R.id.mobile_ringtone, R.id.notification_ringtone, R.id.alarm_ringtone};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM};
        // Each button deletes the earlier row for this path before inserting, so one row remains,
        // while the id keeps rising: the ringtone gets /1, the notification /2 and the alarm /3.
        for (int i = 0; i < buttons.length; i++) {
            dialog.findViewById(buttons[i]).performClick();
            assertEquals(1, mediaStore.rows.size());
            ContentValues row = mediaStore.rows.get(0);
            assertEquals(song.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
            assertEquals("المنشد الأول", row.getAsString(MediaStore.Audio.Media.ARTIST));
            assertTrue(row.getAsBoolean(flags[i]));
            Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, types[i]);
            assertEquals(MediaStore.Audio.Media.getContentUriForPath(song.getPath()) + "/" + (i + 1), sound.toString());
        }

        // With the insert refused, the ringtone default must stay at /1 from the first pass.
        mediaStore.full = true;
        dialog.findViewById(R.id.mobile_ringtone).performClick();
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        assertEquals(MediaStore.Audio.Media.getContentUriForPath(song.getPath()) + "/1", ringtone.toString());
    }

    @Test
    public void setAsAsksForWritableSettingsFirst() throws Exception {
        loadCatalogue();
        Home home = homeWithFiles(0);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Denies the write-settings app op, so setting a default sound needs the system's
        // permission page first.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);

        filesFragment(home).onItemClick(Mp3_Adapter.SET_AS_TYPE, 101);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        // The "package:" data opens that page for this app.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }
}
