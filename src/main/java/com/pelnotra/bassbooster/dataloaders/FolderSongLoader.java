/*
 * Finds a folder's songs in two steps: first the ids of audio rows whose path lies in the folder,
 * then full song rows in that order, filtered by SongLoader.
 */
package com.pelnotra.bassbooster.dataloaders;

import android.content.Context;
import android.provider.MediaStore;

import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.utils.SortPreferences;

import java.util.List;

/**
 * The songs directly inside one folder (not in its sub-folders).
 */
public class FolderSongLoader {

    public static List<Song> getSongsInFolder(Context context, String folder) {
        // For folder "/music", "/music/a.mp3" matches only the first pattern, while
        // "/music/x/b.mp3" also matches "/music/%/%" and is excluded.
        long[] ids = PlaylistSongLoader.querySongIds(context, MediaStore.Audio.Media.DATA + " LIKE ? AND "
                        + MediaStore.Audio.Media.DATA + " NOT LIKE ?", new String[]{folder + "/%", folder + "/%/%"},
                SortPreferences.getInstance(context).getSongSortOrder());
        return SongLoader.getSongsAboveFilter(context, PlaylistSongLoader.makeSongCursor(context, ids));
    }
}
