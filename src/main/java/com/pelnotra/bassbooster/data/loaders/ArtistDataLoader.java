/*
 * Reads the MediaStore artist table into AlbumItem objects holding id, name, album count and track
 * count. Rows are ordered by the artist sort order saved in SortPreferences.
 */
package com.pelnotra.bassbooster.data.loaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pelnotra.bassbooster.models.AlbumItem;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.utils.SortPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * All artists with their album and song counts, in the artist sort order.
 */
public class ArtistDataLoader {

    public List<AlbumItem> loadArtists(int type) {
        Context context = AppContext.getContext();
        List<AlbumItem> artists = new ArrayList<>();
        // Columns are read by position, so the projection order (id, artist, album count, track
        // count) must match the indices 0 to 3 used below.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST,
                        MediaStore.Audio.Artists.NUMBER_OF_ALBUMS, MediaStore.Audio.Artists.NUMBER_OF_TRACKS},
                null, null, SortPreferences.getInstance(context).getArtistSortOrder());
        // A null cursor leaves the list empty rather than returning null.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                artists.add(new AlbumItem(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3)));
            }
            cursor.close();
        }
        return artists;
    }
}
