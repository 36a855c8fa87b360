/*
 * Realm-persisted container grouping three lists of ad entries (banner, interstitial and native)
 * under one integer primary key. Each setter returns the same object, so calls can be chained, for
 * example new AdsObject().setId(1).setBannerAd(list).
 */
package com.drarano.hamasiyanare.Modules;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class AdsObject extends RealmObject{
    /**
     * Primary key: Realm keeps at most one stored AdsObject per id value.
     */
    @PrimaryKey
    private int id;

    private RealmList<BannerAd> bannerAd;

    private RealmList<InterstitialAd> interstitialAd;


    private RealmList<NativeAd> nativeAd;


    //Keys:
    public static final String ID = "id";
    /**
     * These strings spell the field names exactly, so renaming a field means changing its constant
     * too.
     */
    public static final String BANNER_AD = "bannerAd";
    public static final String INTERSTITIAL_AD = "interstitialAd";
    public static final String NATIVE_AD = "nativeAd";

    public AdsObject setId(int id) {
        this.id = id;
        return this;
    }

    public int getId() {
        return id;
    }

    public AdsObject setBannerAd(RealmList<BannerAd> bannerAd) {
        this.bannerAd = bannerAd;
        return this;
    }

    public RealmList<BannerAd> getBannerAd() {
        return bannerAd;
    }

    public AdsObject setInterstitialAd(RealmList<InterstitialAd> interstitialAd) {
        this.interstitialAd = interstitialAd;
        return this;
    }

    public RealmList<InterstitialAd> getInterstitialAd() {
        return interstitialAd;
    }

    public AdsObject setNativeAd(RealmList<NativeAd> nativeAd) {
        this.nativeAd = nativeAd;
        return this;
    }

    public RealmList<NativeAd> getNativeAd() {
        return nativeAd;
    }
}
