/*
 * Reads and writes app settings in the default SharedPreferences through one lazily created
 * instance built on the application context. The sort-order getters return ORDER BY fragments over
 * MediaStore columns, such as "track, title_key", and fall back to fixed defaults when a key is
 * unset.
 */
package com.pelnotra.bassbooster.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class SortPreferences {

    private static SortPreferences instance;
    /**
     * The field is static, so every construction, including a direct call to the public
     * constructor, replaces the store that all instances use.
     */
    private static SharedPreferences preferences;

    public SortPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static final SortPreferences getInstance(Context context) {
        if (instance == null) {
            // The application context is used so that no activity is held by the singleton.
            instance = new SortPreferences(context.getApplicationContext());
        }
        return instance;
    }

    public void setDesktopLyricEnabled(boolean enabled) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("key_desktop_lyric", enabled);
        editor.apply();
    }

    /**
     * Returns 0 when the key was never written.
     */
    public long getLastAddedCutoff() {
        return preferences.getLong("last_added_cutoff", 0L);
    }

    public String getThemePreference() {
        return preferences.getString("theme_preference", "light");
    }

    /**
     * SharedPreferences keeps listeners weakly, so callers must hold their own reference or the
     * listener may stop firing.
     */
    public void registerPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public final String getAlbumSongSortOrder() {
        return preferences.getString("album_song_sort_order", "track, title_key");
    }

    public final String getAlbumSortOrder() {
        return preferences.getString("album_sort_order", "album_key");
    }

    public final String getArtistSongSortOrder() {
        return preferences.getString("artist_song_sort_order", "title_key");
    }

    public final String getArtistSortOrder() {
        return preferences.getString("artist_sort_order", "artist_key");
    }

    public final String getSongSortOrder() {
        return preferences.getString("song_sort_order", "title_key");
    }
}
