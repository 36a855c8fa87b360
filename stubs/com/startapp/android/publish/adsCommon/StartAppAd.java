/*
 * Stand-in for StartApp's ads, which are not served here and are not rebuilt: no splash and no
 * ad on Back.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {

    public static void disableSplash() {
    }

    public static void onBackPressed(Context context) {
    }
}
