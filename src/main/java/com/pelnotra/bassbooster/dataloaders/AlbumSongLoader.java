/*
 * Queries the MediaStore album table and maps each row to an Album of id, title, artist and song
 * count. loadSongs narrows the query to one artist id, while queryAlbums accepts any selection and
 * arguments. Rows follow the album sort order from SortPreferences.
 */
package com.pelnotra.bassbooster.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pelnotra.bassbooster.models.Album;
import com.pelnotra.bassbooster.utils.SortPreferences;

import java.util.ArrayList;

/**
 * Albums from MediaStore: one artist's (loadSongs) or any selection's, in the album sort order.
 */
public class AlbumSongLoader {

    public static ArrayList<Album> loadSongs(Context context, long artistId) {
        // The artist id is passed as a bound argument, so an id of 42 becomes the string "42"
        // matched by ARTIST_ID = ?.
        return queryAlbums(context, MediaStore.Audio.Albums.ARTIST_ID + " = ?", new String[]{String.valueOf(artistId)});
    }

    public static ArrayList<Album> queryAlbums(Context context, String selection, String[] args) {
        ArrayList<Album> albums = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
                        MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.NUMBER_OF_SONGS},
                selection, args, SortPreferences.getInstance(context).getAlbumSortOrder());
        // A null cursor gives an empty list, never null.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                albums.add(new Album(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3)));
            }
            cursor.close();
        }
        return albums;
    }
}
