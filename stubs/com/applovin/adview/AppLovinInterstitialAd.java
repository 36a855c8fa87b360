/*
 * Stand-in for AppLovin's interstitial, which is not served here and is not rebuilt: no ad is
 * ever ready, and show does nothing.
 */
package com.applovin.adview;

import android.app.Activity;

public class AppLovinInterstitialAd {

    /**
     * Always false, unlike the SDK.
     */
    public static boolean isAdReadyToDisplay(Activity activity) {
        return false;
    }

    public static void show(Activity activity) {
    }
}
