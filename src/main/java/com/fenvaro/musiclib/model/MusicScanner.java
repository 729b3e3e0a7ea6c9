/*
 * Reads every audio row from the external MediaStore in one query and turns each into a Music
 * object, adding its folder path, its absolute file path and a favorite flag taken from the
 * caller's id string. Rows shorter than ten seconds are dropped. Any error ends the scan with the
 * songs gathered so far.
 */
package com.fenvaro.musiclib.model;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import app.media.Logger;
import app.media.MusicQuery;

import java.io.File;
import java.util.ArrayList;

/**
 * 不分页获取本地音乐列表
 */
public class MusicScanner {

    /**
     * Returns an empty list when the query yields no cursor, and never returns null. The
     * favoritesIds string is only handed to MusicQuery.containsId for each row.
     */
    public ArrayList<Music> loadSongs(Context context, String favoritesIds) {
        ArrayList<Music> songs = new ArrayList<>();
        String[] projection = new String[]{MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.ALBUM
        };
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, null);

            if (null == cursor) {
                return songs;
            }

            Music music;
            String path;
            File file = null;

            // Column indexes are looked up again for every row, and each setter reads one
            // projected column, so a column read here has to be present in the projection above.
            while (cursor.moveToNext()) {
                music = new Music();
                music.setId(cursor.getInt(cursor.getColumnIndex(
                        MediaStore.Audio.Media._ID)));
                music.setDuration(cursor.getInt(cursor
                        .getColumnIndex(MediaStore.Audio.Media.DURATION)));
                music.setAlbumId(cursor.getInt(cursor
                        .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                music.setTitle(cursor
                        .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.TITLE)));
                music.setData(cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.DATA)));
                music.setArtist(cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                music.setArtistId(cursor.getInt(cursor
                        .getColumnIndex(MediaStore.Audio.Media.ARTIST_ID)));
                music.album = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.ALBUM));

                // With DATA "/sdcard/Music/a.mp3", the folder path becomes "/sdcard/Music" and the
                // file path stays "/sdcard/Music/a.mp3"; a null DATA leaves both unset.
                path = music.getData();
                file = null;
                if (null != path) {
                    file = new File(path);
                }

                if (null != file) {
                    if (null != file.getParentFile()) {
                        music.setFolderPath(file.getParentFile()
                                .getAbsolutePath());
                    }
                }

                if (null != file) {
                    music.setSolderPath(file.getAbsolutePath());
                }

                // A row is marked favorite when its id occurs as a whole entry in favoritesIds.
                if (MusicQuery.containsId(favoritesIds, music.getId())) {
                    music.setFavorite(true);
                }

                // 去掉小于10s的音频
                if (music.getDuration() >= 10000) {
                    songs.add(music);
                }

            }
        } catch (Exception e) {
            // A failure stops the loop, but the songs already added are still returned after
            // finally closes the cursor.
            Logger.error("MusicDao", "e=" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return songs;
    }
}
