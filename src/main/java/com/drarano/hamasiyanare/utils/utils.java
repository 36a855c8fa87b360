/*
 * Process-wide helpers and state: a download queue of track ids, lists fetched from the server, ad
 * unit codes and ad view builders. GetAdsCodes fetches a JSON array and stores it in Realm as
 * AdsObject rows. bannerAds, nativAds and interstitialAds each take the first unused stored unit
 * of their own kind and mark it used, resetting the whole set once every unit is used. With none
 * stored, they fall back to a static code or a string resource. Most helpers call
 * Realm.getDefaultInstance, so initRealm or AquaPlayerController.initialize must run first, and
 * interstitial_AddInit must fill mInterstitialAd before it is shown or reloaded.
 */
package com.drarano.hamasiyanare.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.drarano.hamasiyanare.Interfaces.MyApi;
import com.drarano.hamasiyanare.Modules.AdsObject;
import com.drarano.hamasiyanare.Modules.Apps;
import com.drarano.hamasiyanare.Modules.Artiste;
import com.drarano.hamasiyanare.Modules.BannerAd;
import com.drarano.hamasiyanare.Modules.Files;
import com.drarano.hamasiyanare.Modules.NativeAd;
import com.drarano.hamasiyanare.R;
import com.drarano.hamasiyanare.Services.MusicService;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class utils {

    public static String FinishAppIntent = "com.chelate.me.finishApp";

    public static String FILE_INTENT_KEY = "file_intent_key";

    /**
     * Address of the server that holds the artiste list, the apps list and the ad codes.
     */
    public static String SERVER_URL = "https://www.dropbox.com/s/";


    public static List<Artiste> ARTISTES_LIST = new ArrayList<>();
    /**
     * Ids of tracks queued for download, held only in memory, so the queue is empty again after
     * the process restarts.
     */
    public static List<Integer> DOWNLOAD_LIST = new ArrayList<>();

    /**
     * Empty until a GetOurApps response arrives, then replaced as a whole by the parsed list.
     */
    public static List<Apps> APPS_LIST = new ArrayList<>();

    /**
     * Fallback unit ids used when no unused stored unit of the matching kind exists; an empty
     * value sends the ad builders on to the string resource instead.
     */
    public static String bannerAd_CODE = "";
    public static String interstitialAd_CODE = "";
    public static String nativeAd_CODE = "";

    /**
     * The single interstitial used by ShowInterstitial; null until interstitial_AddInit runs, then
     * replaced with a fresh instance each time a shown ad is closed.
     */
    private static InterstitialAd mInterstitialAd = null;

    /**
     * Sets the default configuration and opens it; if opening throws, the database file is deleted
     * and a new empty one is opened, so all stored songs and ad units are lost in that case.
     */
    public static Realm initRealm(Context c){
        Realm.init(c);
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
                .build();
        Realm.setDefaultConfiguration(realmConfiguration);
        try{
            Realm.getDefaultInstance();
        }catch (Exception ex){
            Realm.deleteRealm(realmConfiguration);
            Realm.setDefaultConfiguration(realmConfiguration);

        }
        return Realm.getDefaultInstance();
    }



    /**
     * Looks up the Files row for the id and reports whether that row's id is in DOWNLOAD_LIST; the
     * id must belong to a stored Files row, since the result of findFirst is used without a check.
     */
    public static boolean ExistInDownloadList(int id) {
        Realm realm = Realm.getDefaultInstance();
        boolean isExist = false;
        Files file = realm.where(Files.class).equalTo("id", id).findFirst();
        for (int i = 0; i < DOWNLOAD_LIST.size(); i++) {
            if (DOWNLOAD_LIST.get(i) == file.getId()) {
                isExist = true;
            }
        }
        return isExist;
    }

    /**
     * Appends the id only when it is not already queued, so adding through this method keeps the
     * list free of duplicates; returns true when it added and false otherwise.
     */
    public static boolean AddDownloadList(int files_id) {
        Realm realm = Realm.getDefaultInstance();
        boolean isExist = false;
        Files file = realm.where(Files.class).equalTo("id", files_id).findFirst();
        for (int i = 0; i < DOWNLOAD_LIST.size(); i++) {
            if (DOWNLOAD_LIST.get(i) == file.getId()) {
                isExist = true;
            }
        }
        if (!isExist) {
            DOWNLOAD_LIST.add(file.getId());
            return true;
        } else return false;

    }

    /**
     * remove(i) takes the int index, not the value, and the method returns right after it, so the
     * shifted indices never affect the loop; returns false when the id was not queued.
     */
    public static boolean RemoveDownloadList(int files_id) {
        Realm realm = Realm.getDefaultInstance();
        Files file = realm.where(Files.class).equalTo("id", files_id).findFirst();
        for (int i = 0; i < DOWNLOAD_LIST.size(); i++) {
            if (DOWNLOAD_LIST.get(i) == file.getId()) {
                DOWNLOAD_LIST.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the running package name with a stored expected name. The stored text is Base64
     * whose decoded bytes are space-separated binary groups, and int2str turns each group into one
     * character before the comparison, so any other package name returns false.
     */
    public static boolean protection(Context c) {
        String protection_code = "MDExMDAwMTEgMDExMDExMTEgMDExMDExMDEgMDAxMDExMTAgMDExMTAwMTEgMDExMDEwMDAgMDExMDEwMDEgMDExMDExMDAgMDExMDAwMDEgMDExMTAxMDAgMDAxMDExMTAgMDExMDEwMDAgMDExMDAwMDEgMDExMDExMDEgMDExMDAwMDEgMDExMTAwMTEgMDExMDEwMDEgMDExMTEwMDEgMDExMDAwMDEgMDExMDExMTAgMDExMDAwMDEgMDExMTAwMTAgMDExMDAxMDE=";
        String p_name = c.getPackageName();
        byte[] valueDecoded = Base64.decode(protection_code, Base64.DEFAULT);
        String str = new String(valueDecoded);
        str = int2str(str);
        if (str.equals(p_name))
            return true;
        else return false;
    }

    /**
     * Each space-separated token is parsed as a base-2 number and cast to a char; for example
     * "01000001 01100010" gives 65 and 98, so "Ab". A token that is not binary, including the
     * empty token from an empty string, makes parseInt throw NumberFormatException.
     */
    public static String int2str(String s) {
        String arr[] = s.split(" ");
        StringBuilder sb = new StringBuilder();

        for (String a : arr)
            sb.append((char) Integer.parseInt(a, 2)); //radix 2 for binary

        return sb.toString();
    }

    /**
     * Formats milliseconds as minutes and seconds, each padded to two digits, with an unpadded
     * hours part in front only once a full hour has passed. For example 3,725,000 ms gives hours
     * 1, minutes 2 and seconds 5, so "1:02:05", and 65,000 ms gives "01:05".
     */
    public static String getDuration(long duration) {
        String seconds = String.valueOf((int) (duration / 1000 % 60));
        String minutes = String.valueOf((int) (duration / (1000 * 60) % 60));
        String hours = String.valueOf(duration / (1000 * 60 * 60));

        if (duration / 1000 % 60 < 10)
            seconds = "0" + (int) ((duration / 1000) % 60);
        if (duration / (1000 * 60) % 60 < 10)
            minutes = "0" + (int) ((duration / (1000 * 60)) % 60);

        String finalDuration = "";
        if (duration / (1000 * 60 * 60) > 0) {
            finalDuration = hours + ":" + minutes + ":" + seconds;
        } else {
            finalDuration = minutes + ":" + seconds;
        }
        return finalDuration;
    }

    /**
     * Builds a Retrofit client whose base URL is the server address plus the app_code string and a
     * trailing slash, which Retrofit requires of a base URL, then fetches the apps list
     * asynchronously. Failures are ignored, so APPS_LIST keeps its previous content.
     */
    public static void GetOurApps(Context c) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SERVER_URL + c.getString(R.string.app_code) + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        MyApi apps = retrofit.create(MyApi.class);
        final Call<List<Apps>> connection =
                apps.getMyApps();

        connection.enqueue(new Callback<List<Apps>>() {
            @Override
            public void onResponse(Call<List<Apps>> call, Response<List<Apps>> response) {
                // The response body is null on non-2xx responses; APPS_LIST then stays as it is.
                if (response.body() == null)
                    return;
                Log.d("ourApps", "nombre des app : " + response.body().size());
                APPS_LIST = response.body();

            }

            @Override
            public void onFailure(Call<List<Apps>> call, Throwable t) {
            }
        });
    }

    /**
     * Fetches the ad configuration array and stores it in Realm, then starts interstitial loading
     * in every outcome: success, a read or JSON error, or a network failure. This way an
     * interstitial is prepared even without fresh codes.
     */
    public static void GetAdsCodes(final Context c) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SERVER_URL + c.getString(R.string.add_code) + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        MyApi admobCodes = retrofit.create(MyApi.class);
        // The Realm instance is opened on the calling thread and captured by the callback, which
        // Retrofit delivers on the Android main thread; Realm instances are tied to their thread,
        // so this method must be called from the main thread.
        final Realm realm = Realm.getDefaultInstance();
        final Call<ResponseBody> connection =
                admobCodes.getAdsConfig();

        connection.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String JsonData = null;
                try {
                    // An error status gives no body; it fails like a broken read.
                    if (response.body() == null)
                        throw new IOException("Ads config answered " + response.code());
                    JsonData = response.body().string();
                    final JSONArray jsonArray = new JSONArray(JsonData);
                    Log.d("AdsJson", "Response = " + JsonData);
                    // The whole array is written in one transaction; if building the rows throws,
                    // the transaction is cancelled and none of the array is stored.
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            realm.createOrUpdateAllFromJson(AdsObject.class, jsonArray);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the transaction, so interstitialAds() already sees the new units; on
                // an error it takes the stored or resource units, as onFailure does.
                interstitial_AddInit(c);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("AdsJson", "Error Load Ads Json : ", t);
                interstitial_AddInit(c);
            }
        });



    }



    /**
     * Creates a smart banner, gives it the next stored BannerAd unit and adds it to the given
     * view, which must be a RelativeLayout because of the cast; then loading starts. With no
     * stored units it uses the static code or the banner_ad_unit_id resource.
     */
    public static AdView bannerAds(Context c, View view) {


        AdView mAdView = new AdView(c);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        Realm realm = Realm.getDefaultInstance();
        long count = realm.where(BannerAd.class).equalTo("isUsed", false).count();
        // Rotation reset: with three stored units, calls one to three each take an unused unit,
        // and the fourth call finds none unused, clears every flag and takes a first unit again.
        if(count <= 0){
            Log.d("AdsJson", "all banner are used re initialisation");
            List<BannerAd> list = realm.where(BannerAd.class).findAll();
            try {
                realm.beginTransaction();
                for (BannerAd i : list)
                    i.isUsed = false;
                realm.commitTransaction();
            }catch (Exception e){}

        }
        if (realm.where(BannerAd.class).equalTo("isUsed", false).count() > 0) {
            BannerAd bannerAd = realm.where(BannerAd.class).equalTo("isUsed", false).findFirst();
            Log.d("AdsJson", "Load Banner from ID : " + bannerAd.getId());
            mAdView.setAdUnitId(bannerAd.getCode());
            // Marking the unit used in a write transaction makes the next call pick a different
            // unused row.
            realm.beginTransaction();
            bannerAd.isUsed = true;
            realm.commitTransaction();
        } else {

            if (bannerAd_CODE.equals("") || bannerAd_CODE == null) {
                mAdView.setAdUnitId(c.getString(R.string.banner_ad_unit_id));
            } else {
                mAdView.setAdUnitId(bannerAd_CODE);
            }
        }

        ((RelativeLayout) view).addView(mAdView);
        mAdView.loadAd(adRequest());
        return mAdView;
    }

    /**
     * Same unit rotation as bannerAds over NativeAd rows, for a full-width native express view 132
     * dp high; the target view must be a LinearLayout because of the cast.
     */
    public static NativeExpressAdView nativAds(final Context c, View view) {
        NativeExpressAdView native_adView = new NativeExpressAdView(c);
        native_adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 132));

        Realm realm = Realm.getDefaultInstance();
        long count = realm.where(NativeAd.class).equalTo("isUsed", false).count();
        if (count <= 0) {
            Log.d("AdsJson", "all Native are used re initialisation");
            List<NativeAd> list = realm.where(NativeAd.class).findAll();
            try {
                realm.beginTransaction();
                for (NativeAd i : list)
                    i.isUsed = false;
                realm.commitTransaction();
            }catch (Exception e){}

        }
        if (realm.where(NativeAd.class).equalTo("isUsed", false).count() > 0) {
            NativeAd nativeAd = realm.where(NativeAd.class).equalTo("isUsed", false).findFirst();
            Log.d("AdsJson", "Load native from ID : " + nativeAd.getId());
            native_adView.setAdUnitId(nativeAd.getCode());
            try {
                realm.beginTransaction();
                nativeAd.isUsed = true;
                realm.commitTransaction();
            }catch (Exception e){nativeAd.isUsed = true;}
        } else {

            if (nativeAd_CODE != null && !nativeAd_CODE.equals("")) {
                native_adView.setAdUnitId(nativeAd_CODE);
            } else {
                native_adView.setAdUnitId(c.getString(R.string.native_ad_unit_id));
            }
        }

        ((LinearLayout) view).addView(native_adView);
        native_adView.loadAd(adRequest());
        return native_adView;
    }


    /**
     * Marks the emulator as a test device, so ad requests made on an emulator get test ads; a
     * single builder is shared by all three ad types.
     */
    public static AdRequest adRequest() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        return adRequest;
    }


    /**
     * Same rotation over stored interstitial rows; the model class shares its simple name with the
     * SDK's InterstitialAd, hence the fully qualified name. Returns the ad not yet loaded, since
     * interstitial_AddInit attaches the listener and starts the load.
     */
    public static InterstitialAd interstitialAds(Context c) {
        InterstitialAd interstitialAd = new InterstitialAd(c);

        Realm realm = Realm.getDefaultInstance();
        long count = realm.where(com.drarano.hamasiyanare.Modules.InterstitialAd.class).equalTo("isUsed", false).count();
        if (count <= 0) {
            Log.d("AdsJson", "all interstitial are used re initialisation");
            List<com.drarano.hamasiyanare.Modules.InterstitialAd> list = realm.where(com.drarano.hamasiyanare.Modules.InterstitialAd.class).findAll();
            try {
                realm.beginTransaction();
                for (com.drarano.hamasiyanare.Modules.InterstitialAd i : list)
                    i.isUsed = false;
                realm.commitTransaction();
            }catch (Exception e){}

        }
        if (realm.where(com.drarano.hamasiyanare.Modules.InterstitialAd.class).equalTo("isUsed", false).count() > 0) {
            com.drarano.hamasiyanare.Modules.InterstitialAd add = realm.where(com.drarano.hamasiyanare.Modules.InterstitialAd.class).equalTo("isUsed", false).findFirst();
            Log.d("AdsJson", "Load interstitial from ID : " + add.getId());
            interstitialAd.setAdUnitId(add.getCode());
            realm.beginTransaction();
            add.isUsed = true;
            realm.commitTransaction();
        } else {

            if (interstitialAd_CODE == null || interstitialAd_CODE.equals("")) {
                interstitialAd.setAdUnitId(c.getString(R.string.interstitial_ad_unit_id));
            } else {
                interstitialAd.setAdUnitId(interstitialAd_CODE);
            }
        }
        return interstitialAd;
    }


    /**
     * True only when the system reports an active network that is connected; with no active
     * network the info is null and the result is false.
     */
    public static boolean isInternetAvailable(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();

    }

    /**
     * When the shared service reference is null, reopens Realm and the song list, then binds and
     * starts the music service. Binding reports back through musicConnection later, so
     * musicService may still be null here, and the second check then takes
     * MusicService.instanceMusicService if that static is already set.
     */
    public static void reInitMusicService(Context c) {
        if (AquaPlayerController.musicService == null) {
            AquaPlayerController.initialize(c);
            AquaPlayerController.startMusicService(c);
        }
        if (AquaPlayerController.musicService == null && MusicService.instanceMusicService != null) {
            AquaPlayerController.musicService = MusicService.instanceMusicService;
        }

    }


    /**
     * Shows the ad only once it has finished loading; an ad still loading is skipped rather than
     * queued for later. interstitial_AddInit must have run first.
     */
    public static void ShowInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();

        }
    }

    /**
     * Replaces the shared interstitial with a new one from interstitialAds, which takes the next
     * stored unit, and starts loading it. Closing a shown ad runs this again through the listener,
     * so a fresh ad is loading for the next ShowInterstitial.
     */
    public static void interstitial_AddInit(final Context c) {

        mInterstitialAd = interstitialAds(c);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitial_AddInit(c);
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Loads a new ad into whichever interstitial mInterstitialAd holds at the time of the call.
     */
    public static void requestNewInterstitial() {
        mInterstitialAd.loadAd(adRequest());

    }


}
