/*
 * Turns a playlist into ordered songs. getSongIdsInPlaylist fetches the member ids and toArray
 * converts them to an array. makeSongCursor then queries those ids and wraps the result in an
 * IdOrderedCursor that restores the given order. SongLoader finally maps that cursor to Song or
 * Music lists. querySongIds is the shared first step that other loaders use to select ids by a
 * condition.
 */
package com.pelnotra.bassbooster.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;

import com.fenvaro.musiclib.model.Music;
import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.h.PlaylistDbManager;
import com.pelnotra.bassbooster.models.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs of one playlist, in playlist order. Like PlaylistLoader, API 29+ reads the app's
 * PlaylistDbManager and older versions the MediaStore playlist members.
 */
public class PlaylistSongLoader {

    public static List<Long> getSongIdsInPlaylist(Context context, long playlistId) {
        if (Build.VERSION.SDK_INT >= 29) {
            // The PlaylistDbManager is created on first use and kept in the application's
            // effectConfig field, so later calls reuse it.
            if (MusicPlayerApp.getInstance().effectConfig == null) {
                MusicPlayerApp.getInstance().effectConfig = new PlaylistDbManager(MusicPlayerApp.getInstance());
            }
            List<Long> songIds = new ArrayList<>();
            long[] ids = MusicPlayerApp.getInstance().effectConfig.getSongIds(playlistId);
            // A null id array from the manager yields an empty list.
            if (ids != null) {
                for (long id : ids) {
                    songIds.add(id);
                }
            }
            return songIds;
        }
        return PlaylistLoader.getSongIds(context, playlistId);
    }

    public static List<Song> getSongsInPlaylist(Context context, long playlistId) {
        return SongLoader.getSongsAboveFilter(context, makeSongCursor(context, toArray(getSongIdsInPlaylist(context, playlistId))));
    }

    public static List<Music> getPlaylistSongs(Context context, long playlistId) {
        return SongLoader.toMusicList(context, makeSongCursor(context, toArray(getSongIdsInPlaylist(context, playlistId))));
    }

    /**
     * SongLoader's song cursor holding the given ids, in the order given. Null without storage
     * permission.
     */
    public static Cursor makeSongCursor(Context context, long[] ids) {
        // For ids {5, 9, 2} the selection becomes "_id IN (5,9,2)". The provider returns rows in
        // its own order, and IdOrderedCursor puts them back in the order 5, 9, 2.
        StringBuilder selection = new StringBuilder(MediaStore.Audio.Media._ID + " IN (");
        for (int i = 0; i < ids.length; i++) {
            selection.append(i == 0 ? "" : ",").append(ids[i]);
        }
        Cursor cursor = SongLoader.querySongs(context, selection.append(")").toString(), null);
        return cursor == null ? null : new IdOrderedCursor(cursor, ids, MediaStore.Audio.Media._ID, null);
    }

    /**
     * The ids of the audio rows matching selection, in sortOrder.
     */
    public static long[] querySongIds(Context context, String selection, String[] args, String sortOrder) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, selection, args, sortOrder);
        return SongLoader.getSongIdsFromCursor(cursor);
    }

    private static long[] toArray(List<Long> list) {
        // A null list gives a zero-length array instead of throwing.
        long[] ids = new long[list == null ? 0 : list.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.get(i);
        }
        return ids;
    }
}
