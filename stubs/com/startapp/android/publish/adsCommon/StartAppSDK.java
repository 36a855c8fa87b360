/*
 * Stand-in for the StartApp SDK, which is not served here and is not rebuilt: starting it does
 * nothing.
 */
package com.startapp.android.publish.adsCommon;

import android.app.Activity;

public class StartAppSDK {

    public static void init(Activity activity, String appId, boolean returnAds) {
    }
}
