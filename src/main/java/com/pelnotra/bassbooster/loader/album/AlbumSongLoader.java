/*
 * Loads one album's songs from MediaStore in two steps: it queries the song ids by album id in the
 * user's album-song sort order, then turns them into a cursor and reads that cursor as Song
 * objects.
 */
package com.pelnotra.bassbooster.loader.album;

import android.content.Context;
import android.provider.MediaStore;

import com.pelnotra.bassbooster.dataloaders.PlaylistSongLoader;
import com.pelnotra.bassbooster.dataloaders.SongLoader;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.utils.SortPreferences;

import java.util.List;

/**
 * The songs of one album, in the album-song sort order (track number first).
 */
public class AlbumSongLoader {

    public List<Song> loadAlbumSongs(int type, long albumId) {
        Context context = AppContext.getContext();
        // The album id is bound to the ? placeholder as a selection argument rather than being
        // joined into the SQL.
        long[] ids = PlaylistSongLoader.querySongIds(context, MediaStore.Audio.Media.ALBUM_ID + " = ?",
                new String[]{String.valueOf(albumId)}, SortPreferences.getInstance(context).getAlbumSongSortOrder());
        return SongLoader.getSongsAboveFilter(context, PlaylistSongLoader.makeSongCursor(context, ids));
    }
}
