/*
 * Shows the splash screen while the ad SDKs start, the Realm database opens and the artiste list
 * is fetched from the server, then opens Home. The fetched JSON array is upserted into Realm as
 * Artiste objects. Then every stored Files record is linked to its Artiste, checked against its
 * file on disk and cleared of download progress. Both the success path and onFailure end in
 * startActivity, so Home opens whether or not the network call succeeds.
 */
package com.drarano.hamasiyanare.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.applovin.sdk.AppLovinSdk;
import com.drarano.hamasiyanare.Interfaces.MyApi;
import com.drarano.hamasiyanare.Modules.Artiste;
import com.drarano.hamasiyanare.Modules.Files;
import com.drarano.hamasiyanare.R;
import com.drarano.hamasiyanare.Services.DownloadService;
import com.drarano.hamasiyanare.utils.utils;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SplashActivity extends AppCompatActivity {

    Realm realm;
    RealmConfiguration realmConfiguration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLovinSdk.initializeSdk(getBaseContext());
        StartAppSDK.init(this, "200198875", true);
        StartAppAd.disableSplash();
        setContentView(R.layout.activity_splash);
        // Must be set before getArtistes, because its callbacks write through this instance.
        // Retrofit delivers those callbacks on the main thread.
        realm = utils.initRealm(this);
        // When utils.protection returns false, the activity throws and none of the calls below
        // run.
        if (!utils.protection(getBaseContext()))
            throw new RuntimeException();
        getArtistes();
        utils.GetOurApps(getBaseContext());
        utils.GetAdsCodes(getBaseContext());
    }

    public void getArtistes() {
        // Retrofit rejects a base URL whose path does not end in '/'. No converter is added, so
        // onResponse parses the raw ResponseBody itself.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(utils.SERVER_URL + getString(R.string.list_code) + "/").build();
        MyApi retrofit_instance = retrofit.create(MyApi.class);
        Call<ResponseBody> connection = retrofit_instance.getArtistes();
        connection.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String JsonData;
                try {
                    // An error status gives no body; it is handled like an unreadable list.
                    if (response.body() == null)
                        throw new IOException("Artiste list answered " + response.code());
                    JsonData = response.body().string();
                    final JSONArray jsonArray = new JSONArray(JsonData);
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            // Inserts each artiste or updates the stored one with the same primary
                            // key, so repeated launches do not duplicate rows.
                            realm.createOrUpdateAllFromJson(Artiste.class, jsonArray);
                        }
                    });

                    List<Files> files = realm.where(Files.class).findAll();
                    for (int i = 0; i < files.size(); i++) {
                        // Links the file to the Artiste whose id equals the file's artiste field
                        // parsed as an integer. If none matches, findFirst gives null and the link
                        // stays empty. Realm rejects writes to managed objects outside a
                        // transaction.
                        if (files.get(i).artiste_Full == null) {
                            realm.beginTransaction();
                            files.get(i).artiste_Full = realm.where(Artiste.class).equalTo("id", Integer.valueOf(files.get(i).getArtiste())).findFirst();
                            realm.commitTransaction();
                        }

                        // A file marked local whose path no longer exists on disk is reset to not
                        // downloaded, so its row shows the download icon again.
                        if (files.get(i).isLocal) {
                            File file = new File(files.get(i).LocalPath);
                            if (!file.exists()) {
                                realm.beginTransaction();
                                files.get(i).isLocal = false;
                                files.get(i).download_in_progress = false;
                                files.get(i).LocalPath = "";
                                realm.commitTransaction();
                            }
                        }
                        // Without a DownloadService instance, each file's in-progress flag and
                        // progress are cleared, so no row shows a download as running.
                        if (DownloadService.instanceDownloadService == null) {
                            realm.beginTransaction();
                            files.get(i).download_in_progress = false;
                            files.get(i).setProgress(0);
                            realm.commitTransaction();
                        }
                    }

                    // On success Home opens after 3000 ms; on an IO or JSON error the catch takes
                    // the offline path, and Home opens after 5000 ms.
                    startActivity(3000);

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    // Reuses the failure path, so an unreadable body skips the linking loop and
                    // only resets download state.
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Unlike onResponse, this resets every file without checking DownloadService, and
                // leaves artiste links and local paths unchecked.
                List<Files> filesList = realm.where(Files.class).findAll();
                for (int i = 0; i < filesList.size(); i++) {
                    realm.beginTransaction();
                    filesList.get(i).download_in_progress = false;
                    filesList.get(i).setProgress(0);
                    realm.commitTransaction();
                }

                startActivity(5000);
            }
        });
    }

    /**
     * The Handler is bound to the calling main thread, so the runnable runs there after duration
     * milliseconds. finish drops the splash, so Back cannot return to it.
     */
    private void startActivity(int duration) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, Home.class);
                startActivity(intent);
                finish();

            }
        }, duration);
    }
}
