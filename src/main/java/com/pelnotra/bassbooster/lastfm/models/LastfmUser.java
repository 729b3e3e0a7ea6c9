/*
 * Holds the saved Last.fm account name and key, read from the private Lastfm shared preferences
 * file.
 */
package com.pelnotra.bassbooster.lastfm.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;

public class LastfmUser {
    @SerializedName("name")
    public String name;
    @SerializedName("key")
    public String key;

    public static LastfmUser loadFromPreferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("Lastfm", Context.MODE_PRIVATE);
        LastfmUser user = new LastfmUser();
        user.key = preferences.getString("key", null);
        user.name = preferences.getString("name", null);
        // A partial record counts as no user: both values must be present, otherwise null is
        // returned.
        if (user.key != null && user.name != null) return user;
        return null;
    }
}
