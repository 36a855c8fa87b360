/*
 * Stand-in for Google Mobile Ads' InterstitialAd, which is not served here and is not rebuilt:
 * it keeps its unit id and listener, and is never loaded, so show() is never reached.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * Always false, even where the library has loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
