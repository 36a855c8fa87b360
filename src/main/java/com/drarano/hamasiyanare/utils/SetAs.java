/*
 * Registers a stored track with the system media store and makes it the device's default ringtone,
 * notification sound or alarm sound. Each of the three public methods builds the same media
 * columns from a Files record and deletes any media-store row with the same file path. It then
 * inserts a fresh row flagged for its sound type and passes the returned content URI to
 * RingtoneManager before showing a confirmation toast. The methods share no state and can be
 * called in any order.
 */
package com.drarano.hamasiyanare.utils;

import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.drarano.hamasiyanare.Modules.Files;
import com.drarano.hamasiyanare.R;

import java.io.File;

public class SetAs {

    private static String CLASS_TAG = "SetAs";


    /**
     * Precondition: files.LocalPath points at the stored audio file and files.artiste_Full is set,
     * because its name is read without a check; the ringtone flag column marks the inserted row as
     * a ringtone.
     */
    public static void setAsRingtone(Context context, Files files) {
        File ringtoneFile = new File(files.LocalPath);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, files.getName());
        values.put(MediaStore.MediaColumns.SIZE, files.getTotalFileSize());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.ARTIST, files.artiste_Full.getName());
        values.put(MediaStore.Audio.Media.DURATION, 230);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        // getContentUriForPath picks the internal or external audio table from the path, so the
        // delete and the insert below work on the same table.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
        // Removing any earlier row with the same DATA path first means calling this again for one
        // file replaces its row instead of adding a second one.
        context.getContentResolver().delete(uri,
                MediaStore.MediaColumns.DATA + "=?", new String[]{ringtoneFile.getAbsolutePath()});
        Uri newUri = context.getContentResolver().insert(uri, values);
        // newUri is null if the insert fails; the default ringtone is then left as it is.
        if (newUri == null)
            return;
        // Writes the new row's URI as the system-wide default ringtone, which is a change to
        // system settings rather than to app data.
        RingtoneManager.setActualDefaultRingtoneUri(context.getApplicationContext(), RingtoneManager.TYPE_RINGTONE, newUri);
        /* Set as ringtone */

        Toast.makeText(context, R.string.rengtone_done, Toast.LENGTH_SHORT).show();
    }


    /**
     * Same steps as setAsRingtone, but the row is flagged as a notification sound and installed as
     * the default notification tone.
     */
    public static void setAsNOTIFICATION(Context context, Files files) {

        File ringtoneFile = new File(files.LocalPath);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, files.getName());
        values.put(MediaStore.MediaColumns.SIZE, files.getTotalFileSize());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.ARTIST, files.artiste_Full.getName());
        values.put(MediaStore.Audio.Media.DURATION, 230);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
        context.getContentResolver().delete(uri,
                MediaStore.MediaColumns.DATA + "=?", new String[]{ringtoneFile.getAbsolutePath()});
        Uri newUri = context.getContentResolver().insert(uri, values);
        // A null URI means the insert failed; the current default notification sound is then left
        // as it is and no toast is shown.
        if (newUri == null)
            return;
        RingtoneManager.setActualDefaultRingtoneUri(context.getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION, newUri);
        /* Set as notification */

        Toast.makeText(context, R.string.notification_done, Toast.LENGTH_SHORT).show();
    }



    /**
     * Same steps again for the alarm type; because the old row for the path is deleted first, the
     * alarm default points at the row inserted by the latest call.
     */
    public static void setAsALARM(Context context, Files files) {

        File ringtoneFile = new File(files.LocalPath);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, files.getName());
        values.put(MediaStore.MediaColumns.SIZE, files.getTotalFileSize());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.ARTIST, files.artiste_Full.getName());
        values.put(MediaStore.Audio.Media.DURATION, 230);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
        context.getContentResolver().delete(uri,
                MediaStore.MediaColumns.DATA + "=?", new String[]{ringtoneFile.getAbsolutePath()});
        Uri newUri = context.getContentResolver().insert(uri, values);
        if (newUri == null)
            return;
        RingtoneManager.setActualDefaultRingtoneUri(context.getApplicationContext(), RingtoneManager.TYPE_ALARM, newUri);
        /* Set as Alarm */

        Toast.makeText(context, R.string.alarme_done, Toast.LENGTH_SHORT).show();
    }

}
