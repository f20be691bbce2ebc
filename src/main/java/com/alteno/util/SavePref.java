/*
 * A thin wrapper over one private SharedPreferences file. Every instance opens the same named
 * file, so a value saved through one instance is read through any other.
 */
package com.alteno.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved values, all in one SharedPreferences store whichever way it is opened.
 */
public class SavePref {

    private static final String PREF_NAME = "alteno_pref";
    private SharedPreferences preferences;

    public SavePref(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static SavePref getInstance(Context context) {
        return new SavePref(context);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void setString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background.
        preferences.edit().putString(key, value).apply();
    }

    public void setDeviceToken(String key, String token) {
        setString(key, token);
    }

    /**
     * Gives an empty string when no user id was saved.
     */
    public String getUserId() {
        return getString(Parameters.USER_ID, "");
    }
}
