/*
 * Downloads queued audio files one after another on the IntentService worker thread, keeping Realm
 * rows and a progress notification up to date. onHandleIntent finds the Files row for the file_id
 * extra and, if the file is not yet local, calls initDownload. initDownload fetches the body
 * through Retrofit, and downloadFile streams it into the public Downloads folder.
 * onDownloadComplete marks the row local, sends local broadcasts, then takes the next id from
 * utils.DOWNLOAD_LIST, so one intent can work through the whole queue. onDestroy rolls back a file
 * that was left half-written.
 */
package com.drarano.hamasiyanare.Services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.drarano.hamasiyanare.Interfaces.MyApi;
import com.drarano.hamasiyanare.Modules.Files;
import com.drarano.hamasiyanare.R;
import com.drarano.hamasiyanare.utils.utils;

import io.realm.Realm;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;

public class DownloadService extends IntentService {

    /**
     * Local broadcast actions; both carry the file id in the download extra.
     */
    public static String MESSAGE_PROGRESS = "MESSAGE_PROGRESS";
    public static String MESSAGE_COMPLETE = "MESSAGE_COMPLETE";

    /**
     * Set to a fixed value before the first notify. onTaskRemoved and onDestroy cancel with it and
     * get 0 if no download ever started.
     */
    private int NOTIFICATION_ID;
    private int totalFileSize = 0;
    private NotificationManager notificationManager = null;
    private NotificationCompat.Builder notificationBuilder = null;
    private int fileID;
    private PowerManager.WakeLock mWakeLock;

    public static DownloadService instanceDownloadService = null;
    /**
     * Static, so other components can check it through inProgress() without a service instance. It
     * is set true when handling starts and on each chunk, and set false on completion and on the
     * failure paths caught here.
     */
    private static boolean inProgress = false;

    public DownloadService() {
        super("Download Service");
    }

    public static boolean inProgress() {
        return inProgress;
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // The wake lock keeps the CPU running during a long download when the screen is off; it is
        // held while each intent is handled.
        PowerManager pm = (PowerManager) getBaseContext().getSystemService(Context.POWER_SERVICE);
        this.mWakeLock= pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        this.mWakeLock.acquire();
        instanceDownloadService = this;
        Log.d("TESTDOWNlOAD", "onHandleIntent");
        inProgress = true;


        try {

            // -1 means the extra is missing. The fileID > -1 test below short-circuits before
            // files is read in that case.
            this.fileID = intent.getIntExtra("file_id", -1);
            Realm realm = Realm.getDefaultInstance();

            Files files = realm
                    .where(Files.class)
                    .equalTo("id", fileID)
                    .findFirst();

            // Files already stored locally are not fetched again. If no row matches, files is
            // null, and the exception this causes is caught below.
            if (fileID > -1 && !files.isLocal) {
                Log.d("TESTDOWNlOAD", "Start Notification");
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_file_download_white_24dp)
                        .setContentTitle(getString(R.string.download))
                        .setContentText(getString(R.string.download_file))
                        .setAutoCancel(true);
                NOTIFICATION_ID = 1995060254;
                // The notification appears before any byte arrives; sendNotification then adds a
                // progress bar from the row's stored progress and the queue length.
                notificationManager.notify(NOTIFICATION_ID,notificationBuilder.build());
                sendNotification(files);
                initDownload();
            } else {
                inProgress = false;
            }
        } catch (Exception ex) {
            inProgress = false;
        }
        // Released after the try, so the lock is dropped whether the work finished or threw. Later
        // queued files are downloaded inside this same call, so the lock stays held until the
        // queue is empty.
        this.mWakeLock.release();
    }

    /**
     * Looks the row up again because onDownloadComplete may have moved fileID to the next queued
     * id. execute() blocks, which is acceptable here because it runs on the IntentService worker
     * thread.
     */
    private void initDownload(){
        Log.d("TESTDOWNlOAD", "init Download");
        Realm realm = Realm.getDefaultInstance();

        Files files = realm
                .where(Files.class)
                .equalTo("id", fileID)
                .findFirst();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://google.com")
                .build();

        //create retrofit instance

        MyApi retrofitInterface = retrofit.create(MyApi.class);

        Call<ResponseBody> request = retrofitInterface.downloadFile(files.getPath());

        try {
            Log.d("TESTDOWNlOAD", "Start Download File");
            ResponseBody body = request.execute().body();
            // An error status gives no body; it fails like a broken connection.
            if (body == null)
                throw new IOException("No file at " + files.getPath());
            downloadFile(body);
        } catch (IOException e) {
            Log.d("TESTDOWNlOAD", "Error Start Download File", e);
            e.printStackTrace();
            // On an error the queue stops moving: the id stays in utils.DOWNLOAD_LIST and no next
            // download starts from here.
            inProgress = false;
        }
    }

    /**
     * Writes the body to Downloads/<app name>/file_<id>_<name>.mp3, updating the Realm row and the
     * notification as it goes, then finishes through onDownloadComplete.
     */
    private void downloadFile(ResponseBody body) throws IOException {

        Realm realm = Realm.getDefaultInstance();


        Files files = realm
                .where(Files.class)
                .equalTo("id", fileID)
                .findFirst();

        int count;
        byte data[] = new byte[4096];
        long fileSize = body.contentLength();
        InputStream bis = new BufferedInputStream(body.byteStream(), 8192);
        boolean status = true;

        File downloadsFolder = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
        );

        // status starts true, so a folder that already exists passes. If mkdir fails, the method
        // returns before reading or writing anything and the download is not completed.
        if (!downloadsFolder.exists())
            status = downloadsFolder.mkdir();

        if (!status) {
            Log.d("TESTDOWNlOAD", "Download Folder Not Exist");
            return;
        }

        File folder = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                getBaseContext().getString(R.string.app_name)
        );


        if (!folder.exists())
            status = folder.mkdir();

        if (!status) {
            Log.d("TESTDOWNlOAD", "Files Folder Not Exist");
            return;
        }

        File outputFile = new File(folder.getAbsolutePath(), "/file_" + files.getId() + "_" + files.getName() + ".mp3");
        OutputStream output = new FileOutputStream(outputFile);

        long total = 0L; // long as we're dealing with file sizes larger than an INT is intended for
        int timeCount = 1;
        long startTime = System.currentTimeMillis();

        while ((count = bis.read(data)) != -1) {
            Log.d("TESTDOWNlOAD", "Save File bites File");
            inProgress = true;
            total += count;
            /** 1024 bytes in 1 Kilobyte, 1024 Kilobytes in a Megabyte  */
            totalFileSize = (int) (fileSize / (Math.pow(1024, 2)));
            // Example: for a 5,242,880-byte file after 2,621,440 bytes, totalFileSize is 5,
            // current is Math.round(2.5) = 3, and progress is 2,621,440 * 100 / 5,242,880 = 50.
            // total and fileSize are long, so total * 100 does not overflow.
            double current = Math.round(total / (Math.pow(1024, 2)));
            // An unknown (-1) or zero contentLength shows 0.
            int progress = fileSize > 0 ? (int) (total * 100 / fileSize) : 0;
            long currentTime = System.currentTimeMillis() - startTime;

            // There is one transaction per chunk. The total size and local path are written on
            // every read; progress and the notification update only when elapsed time passes the
            // next whole second.
            realm.beginTransaction();

            // timeCount goes up by one per update, so there is at most one update per read. After
            // a stall of several seconds, each following read fires an update until the count
            // catches up.
            if (currentTime > 1000 * timeCount) {

                files.download_in_progress = true;
                files.setCurrentFileSize((int) current);
                files.setProgress(progress);
                sendNotification(files);
                timeCount++;
            }
            files.setTotalFileSize(totalFileSize);
            // LocalPath is saved before the file is complete, so onDestroy can find and delete the
            // partial file if the service dies mid-download.
            files.LocalPath = outputFile.getPath();

            realm.commitTransaction();

            output.write(data, 0, count);
        }

        Log.d("TESTDOWNlOAD", "File Download Complete");
        realm.beginTransaction();
        // Set to 100 even when contentLength was unknown and progress had stayed at 0.
        files.setProgress(100);
        sendNotification(files);
        realm.commitTransaction();

        // The file is written out and closed before listeners are told it is complete.
        output.flush();
        output.close();
        bis.close();

        onDownloadComplete(files);
    }

    /**
     * Relies on notificationManager and notificationBuilder, which onHandleIntent sets before any
     * download starts. It also sends MESSAGE_PROGRESS for the row, and the text counts the ids
     * still in utils.DOWNLOAD_LIST.
     */
    private void sendNotification(Files files) {
        Log.d("TESTDOWNlOAD", "File Download Start notification");
        sendIntent(files.getId());
        notificationBuilder.setProgress(100, files.getProgress(), false);
        notificationBuilder.setContentText(
                "Downloaded " + files.getProgress() + "%  File rest " + utils.DOWNLOAD_LIST.size()
        );
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }


    private void sendIntent(int download) {

        Intent intent = new Intent(MESSAGE_PROGRESS);

        intent.putExtra("download", download);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendIntentComplete(int download) {

        Intent intent = new Intent(MESSAGE_COMPLETE);

        intent.putExtra("download", download);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void onDownloadComplete(Files files) {
        inProgress = false;
        // The id leaves the queue before the row is marked local and listeners are told, so the
        // size check below sees only the files that remain.
        utils.RemoveDownloadList(files.getId());


        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        files.isLocal = true;
        files.download_in_progress = false;
        files.setProgress(100);
        realm.commitTransaction();

        sendIntent(files.getId());
        sendIntentComplete(files.getId());
        sendNotification(files);

        /** start download file on list */
        if (utils.DOWNLOAD_LIST.size() > 0) {
            fileID = utils.DOWNLOAD_LIST.get(0);

            realm = Realm.getDefaultInstance();

            final Files nextFile = realm
                    .where(Files.class)
                    .equalTo("id", fileID)
                    .findFirst();

            // An indeterminate bar shows until the next file reports its first progress.
            notificationBuilder.setProgress( 0, 0, true );


            if (fileID > -1 && !nextFile.isLocal) {
                initDownload();
            } else {
                onDownloadComplete(nextFile);
            }
        } else {
            // Queue empty: the bar is removed and a final message is posted under the same id.
            // onDestroy, which runs once the IntentService has no more work, cancels that id.
            notificationManager.cancel(NOTIFICATION_ID);
            notificationBuilder.setProgress(0, 0, false);
            notificationBuilder.setContentText("File Downloaded");
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        inProgress = false;
        if (notificationManager != null)
            notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Rolls back a row left mid-download: the partial file is deleted and the row is reset to not
     * local at 0%. A finished row has download_in_progress false and is left alone. Any exception,
     * such as no matching row, is swallowed so super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {

        try {
            inProgress = false;


            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();

            Files files = realm
                    .where(Files.class)
                    .equalTo("id", fileID)
                    .findFirst();

            if (files.download_in_progress) {
                files.download_in_progress = false;
                files.setProgress(0);
                files.isLocal = false;
                removeFile(files.LocalPath);
                files.LocalPath = "";
            }


            realm.commitTransaction();


            notificationManager.cancel(NOTIFICATION_ID);
        } catch (Exception ex) {

        }
        super.onDestroy();
    }

    /**
     * A path with no file is ignored, and the result of delete is not checked.
     */
    public static void removeFile(String path) {
        File file = new File(path);

        if (file.exists()) file.delete();
    }
}
