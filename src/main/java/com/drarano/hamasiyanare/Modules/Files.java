/*
 * Track record that Gson fills from JSON and Realm stores, keyed by id, with extra public fields
 * for local copy, favourite and download state. It also implements Parcelable, but the parcel
 * carries only the three download counters progress, currentFileSize and totalFileSize, written
 * and read back in that same order. A Files rebuilt from a parcel therefore keeps default values
 * everywhere else: id 0, name and path null, and all flags false.
 */
package com.drarano.hamasiyanare.Modules;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Files extends RealmObject implements Parcelable{

    @SerializedName("id")
    @PrimaryKey
    private int id;
    @SerializedName("duration")
    private int duration;
    @SerializedName("name")
    private String name;
    @SerializedName("path")
    private String path;
    @SerializedName("description")
    private String description;
    /**
     * Held as a plain int, separate from the artiste_Full object reference below.
     */
    @SerializedName("artiste")
    private int artiste;
    public Artiste artiste_Full;
    /**
     * isLocal, isFav and download_in_progress start false and LocalPath starts null until they are
     * set from outside the class.
     */
    public boolean isLocal = false;
    public String LocalPath;

    public boolean isFav = false;

    public boolean download_in_progress = false;

    //Keys:
    public static final String ID = "id";
    public static final String DURATION = "duration";
    public static final String NAME = "name";
    public static final String PATH = "path";
    public static final String DESCRIPTION = "description";
    public static final String ARTISTE = "artiste";

    public Files setId(int id) {
        this.id = id;
        return this;
    }

    public int getId() {
        return id;
    }

    public Files setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    public Files setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public int getDuration() {
        return duration;
    }

    public Files setPath(String path) {
        this.path = path;
        return this;
    }

    public String getPath() {
        return path;
    }

    public Files setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public Files setArtiste(int artiste) {
        this.artiste = artiste;
        return this;
    }

    public int getArtiste() {
        return artiste;
    }

    /**
     * Lists the stored fields and the local flags but leaves out download_in_progress and the
     * three download counters.
     */
    @Override
    public String toString() {
        return "Files{" +
                "id=" + id +
                ", duration=" + duration +
                ", name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", description='" + description + '\'' +
                ", artiste=" + artiste +
                ", artiste_Full=" + artiste_Full +
                ", isLocal=" + isLocal +
                ", LocalPath='" + LocalPath + '\'' +
                ", isFav=" + isFav +
                '}';
    }

    /**
     * A plain int counter with no range checks, so any value, including a negative one, is
     * accepted as given.
     */
    private int progress;

    public int getProgress() {
        return this.progress;
    }

    public void setProgress(int loadProgress) {
        this.progress = loadProgress;
    }

    private int currentFileSize;

    public int getCurrentFileSize() {
        return this.currentFileSize;
    }

    public void setCurrentFileSize(int currentFileSize) {
        this.currentFileSize = currentFileSize;
    }

    private int totalFileSize;

    public int getTotalFileSize() {
        return this.totalFileSize;
    }

    public void setTotalFileSize(int totalFileSize) {
        this.totalFileSize = totalFileSize;
    }

    /**
     * Leaves every field at its default; Realm subclasses need a public no-argument constructor.
     */
    public Files() {

    }

    // Only the download progress fields travel through the parcel
    private Files(Parcel in) {
        // Must read in the same order that writeToParcel writes, or the three values land in the
        // wrong fields.
        progress = in.readInt();
        currentFileSize = in.readInt();
        totalFileSize = in.readInt();
    }

    public static final Creator<Files> CREATOR = new Creator<Files>() {
        @Override
        public Files createFromParcel(Parcel in) {
            return new Files(in);
        }

        @Override
        public Files[] newArray(int size) {
            // Returns an array of nulls of the requested length.
            return new Files[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(progress);
        dest.writeInt(currentFileSize);
        dest.writeInt(totalFileSize);
    }
}
