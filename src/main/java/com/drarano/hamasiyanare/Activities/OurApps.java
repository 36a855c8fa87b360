/*
 * Hosts the apps fragment in its own screen. On back it shows an interstitial from one of two ad
 * networks, chosen at random, before the normal back handling closes the activity.
 */
package com.drarano.hamasiyanare.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.applovin.adview.AppLovinInterstitialAd;
import com.drarano.hamasiyanare.Fragments.OurApps_Fragment;
import com.drarano.hamasiyanare.R;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.Random;

public class OurApps extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_our_apps2);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.activity_our_apps2, new OurApps_Fragment(), "appsFrag")
                .commit();
    }

    @Override
    public void onBackPressed() {
        Random random= new Random();
        // nextInt() may be negative, but any even value, of either sign, gives remainder 0 and
        // picks StartApp. Odd values try AppLovin only if an ad is ready, and super.onBackPressed
        // runs in every case.
        if( random.nextInt() % 2 == 0) {
            StartAppAd.onBackPressed(this);
        }else {
            if (AppLovinInterstitialAd.isAdReadyToDisplay(this)) {
                AppLovinInterstitialAd.show(this);
            }
        }
        super.onBackPressed();

    }
}
