/*
 * Artist record that Gson fills from JSON through the @SerializedName keys and that Realm stores,
 * with its tracks held as a nested list of Files. The Keys constants repeat the field names, and
 * every setter returns this so calls can be chained.
 */
package com.drarano.hamasiyanare.Modules;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Artiste extends RealmObject{


    /**
     * Also the Realm primary key, so two artists with the same JSON id map to one stored row.
     */
    @SerializedName("id")
    @PrimaryKey
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("cover")
    private String cover;
    @SerializedName("description")
    private String description;

    /**
     * Filled from the JSON "files" array and stays null when that key is absent.
     */
    @SerializedName("files")
    private RealmList<Files> files;



    //Keys:
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String COVER = "cover";
    public static final String DESCRIPTION = "description";
    public static final String FILES = "files";

    public Artiste setId(int id) {
        this.id = id;
        return this;
    }

    public int getId() {
        return id;
    }

    public Artiste setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    public Artiste setCover(String cover) {
        this.cover = cover;
        return this;
    }

    public String getCover() {
        return cover;
    }

    public Artiste setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public Artiste setFiles(RealmList<Files> files) {
        this.files = files;
        return this;
    }

    public RealmList<Files> getFiles() {
        return files;
    }
}
