/*
 * One interstitial ad entry, read from JSON by Gson and stored by Realm, keyed by its integer id,
 * with a code string and a usage flag.
 */
package com.drarano.hamasiyanare.Modules;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class InterstitialAd extends RealmObject{
    @PrimaryKey
    @SerializedName("id")
    private int id;
    @SerializedName("code")
    private String code;
    /**
     * Starts false, and no method here sets it.
     */
    public boolean isUsed = false;



    //Keys:
    public static final String ID = "id";
    public static final String CODE = "code";

    public InterstitialAd setId(int id) {
        this.id = id;
        return this;
    }

    public int getId() {
        return id;
    }

    public InterstitialAd setCode(String code) {
        this.code = code;
        return this;
    }

    public String getCode() {
        return code;
    }

    /**
     * Includes isUsed, so log output shows whether the entry was marked.
     */
    @Override
    public String toString() {
        return "InterstitialAd{" +
                "id=" + id +
                ", code='" + code + '\'' +
                ", isUsed=" + isUsed +
                '}';
    }
}
