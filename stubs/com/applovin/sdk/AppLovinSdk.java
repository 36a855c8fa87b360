/*
 * Stand-in for the AppLovin SDK, which is not served here and is not rebuilt: starting it does
 * nothing.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {

    /**
     * Starts nothing, unlike the real SDK.
     */
    public static void initializeSdk(Context context) {
    }
}
