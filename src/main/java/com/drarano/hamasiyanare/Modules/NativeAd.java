/*
 * One native ad entry, read from JSON by Gson and stored by Realm, keyed by its integer id and
 * holding a code string.
 */
package com.drarano.hamasiyanare.Modules;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class NativeAd extends RealmObject{
    @PrimaryKey
    @SerializedName("id")
    private int id;
    @SerializedName("code")
    private String code;

    /**
     * Starts false for each new instance and is read and written directly.
     */
    public boolean isUsed = false;




    //Keys:
    public static final String ID = "id";
    public static final String CODE = "code";


    public NativeAd setId(int id) {
        this.id = id;
        return this;
    }

    public int getId() {
        return id;
    }

    public NativeAd setCode(String code) {
        this.code = code;
        return this;
    }

    public String getCode() {
        return code;
    }
}
