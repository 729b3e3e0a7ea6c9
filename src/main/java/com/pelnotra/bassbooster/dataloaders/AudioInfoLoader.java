/*
 * Builds a list of Song objects from every row of a SongCursor, reading each column by a fixed
 * position. On API 29 and above it replaces title, album and artist with the values from
 * MiscUtils.getModifiedMusicInfo. After the rows are read, the cursor is closed and the static
 * reference is cleared. An empty cursor gives an empty list.
 */
package com.pelnotra.bassbooster.dataloaders;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class AudioInfoLoader {
    /**
     * This is a single static slot shared by every call: loadAudioInfos sets it at the start and
     * sets it back to null after closing it.
     */
    private static SongCursor cursor;
    @SuppressLint("NewApi")
    public static List<Song> loadAudioInfos(Context context) {

        List<Song> list = new ArrayList<>();




        cursor = new SongCursor(AppContext.get());
        boolean pie = Build.VERSION.SDK_INT >= 29;
        // Rows are read by column position, so the indexes below must match the column order that
        // SongCursor exposes.
        if (cursor != null  && cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(0);
                String title = cursor.getString(1);
                String artistName = cursor.getString(2);
                long albumId=cursor.getLong(3);

                String albumName=cursor.getString(4);
                int duration=cursor.getInt(5);
                long artistId=cursor.getInt(7);
                int yearLabel=cursor.getInt(6);
                String data = cursor.getString(8);
                int size=cursor.getInt(9);
                // On API 29+ the text fields are replaced from MiscUtils.getModifiedMusicInfo, in
                // the order title, album, artist. A null result keeps the cursor values.
                if (pie) {
                    String[] all = MiscUtils.getModifiedMusicInfo(id);
                    if (all != null) {
                        title = all[0];
                        albumName = all[1];
                        artistName = all[2];
                    }
                }
                Song song = new Song(id, albumId, artistId, title, artistName, albumName,
                        duration, yearLabel, data, size);
                list.add(song);
            } while (cursor.moveToNext());
        }
        if (null != cursor) {
            cursor.close();
            cursor = null;
        }
        return list;
    }
}
