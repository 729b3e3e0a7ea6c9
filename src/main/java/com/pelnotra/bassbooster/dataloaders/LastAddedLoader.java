/*
 * Selects the ids of songs whose DATE_ADDED is after a cutoff, newest first, then loads their full
 * rows in that order through SongLoader's filter.
 */
package com.pelnotra.bassbooster.dataloaders;

import android.content.Context;
import android.provider.MediaStore;

import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.utils.SortPreferences;

import java.util.List;

/**
 * Songs added in the last four weeks (or since the saved last-added cutoff, if later), newest
 * first.
 */
public class LastAddedLoader {
    /**
     * Four weeks in seconds, 2,419,200, the unit DATE_ADDED uses.
     */
    private static final long FOUR_WEEKS = 4L * 7 * 24 * 3600;

    public static List<Song> getLastAddedSongs(Context context) {
        // Both terms are in seconds, and Math.max keeps the later one, so a saved cutoff newer
        // than four weeks hides older songs.
        long cutoff = Math.max(System.currentTimeMillis() / 1000 - FOUR_WEEKS,
                SortPreferences.getInstance(context).getLastAddedCutoff() / 1000);
        long[] ids = PlaylistSongLoader.querySongIds(context, MediaStore.Audio.Media.DATE_ADDED + " > ?",
                new String[]{String.valueOf(cutoff)}, MediaStore.Audio.Media.DATE_ADDED + " DESC");
        return SongLoader.getSongsAboveFilter(context, PlaylistSongLoader.makeSongCursor(context, ids));
    }
}
