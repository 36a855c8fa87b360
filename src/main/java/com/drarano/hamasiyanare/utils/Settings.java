package com.drarano.hamasiyanare.utils;

/**
 * The player's settings. The app has no settings screen and stores none, so each answer is the
 * default that its caller gives.
 */
public class Settings {

    /**
     * The key is ignored, and the caller's default is always returned.
     */
    public boolean get(String key, boolean defaultValue) {
        return defaultValue;
    }
}
