package com.drarano.hamasiyanare.Modules;

import com.google.gson.annotations.SerializedName;

/**
 * One of the maker's apps from listappsmchilat.json: its name and the link to its store page.
 */
public class Apps {

    /**
     * The SerializedName values must match the JSON keys; the field names themselves can change.
     */
    @SerializedName("name")
    private String name;
    @SerializedName("link")
    private String link;

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }
}
