/*
 * Reads and edits MediaStore audio playlists through the context's content resolver, with a
 * playlist named "Favorites" serving as the favorites store. Static helpers look up or create
 * playlists by name and test whether an audio id is a member of Favorites. Instance methods add
 * and remove members, list every playlist with its size and its first member's album details, join
 * the Favorites member ids into a string, and create Favorites when it is absent. Each method
 * catches its own errors and returns -1, false, null or a partly filled result instead of
 * throwing. The two read methods return null when storage read permission is missing on API 23 and
 * later.
 */
package com.fenvaro.musiclib.model;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import app.media.Logger;

import java.util.ArrayList;
import java.util.List;

public class PlaylistDao {
    private Context context;
    /**
     * Only isInFavorites reads this field. getSongLists, getFavoriteSongIds and
     * ensureFavoritesPlaylist match the literal "Favorites" instead, so changing this field alone
     * does not change what those methods look for.
     */
    public static String favoritesName = "Favorites";

    public PlaylistDao(Context context) {
        this.context = context;
    }

    public static long getOrCreatePlaylist(Context context,
                                           String playlistName) {
        // Stays -1 for a null or empty name, and also when anything throws, because the catch
        // block swallows every Throwable.
        long playlistId = -1;
        try {
            if (playlistName != null && playlistName.length() > 0) {
                ContentResolver resolver = context.getContentResolver();
                String[] projection = new String[]{
                        MediaStore.Audio.Playlists.NAME
                };
                String selection = MediaStore.Audio.PlaylistsColumns.NAME
                        + " = ?";
                Cursor cursor = resolver.query(
                        MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                        projection, selection, new String[]{playlistName}, null);
                // A row is inserted only when the name query finds no matching playlist.
                if (cursor.getCount() <= 0) {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Audio.PlaylistsColumns.NAME,
                            playlistName);
                    Uri uri = resolver.insert(
                            MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                            contentValues);
                    // The new id is the last segment of the inserted uri, so a uri ending in
                    // /playlists/42 yields 42.
                    playlistId = Long.parseLong(uri.getLastPathSegment());
                }
                cursor.close();
            }
        } catch (Throwable e) {
        }
        return playlistId;
    }

    /**
     * Returns true only when audioId is found among the members of the Favorites playlist; a
     * negative id, an error or no match gives false. If no Favorites playlist is found, it first
     * calls getOrCreatePlaylist, so this check can create the playlist.
     */
    public static boolean isInFavorites(Context context, long audioId) {
        if (audioId < 0) {
            return false;
        }
        try {
            boolean flag = false;
            // 查询播单笔记录数，如记录数大于0，说明该播单已存在不重复插入，否则不存在，将该播单插入到数据库
            ContentResolver resolver5 = context.getContentResolver();
            String favoriteWhere = MediaStore.Audio.Playlists.NAME
                    + "= '" + favoritesName + "' ";
            String[] columns_playlist = new String[]{
                    MediaStore.Audio.Playlists._ID
            };
            Cursor pCursor = resolver5.query(
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    columns_playlist, favoriteWhere, null, null);

            // 从获取到的游标取出播单主键
            long playlistId = -1;
            // The first matching row supplies the playlist id. When nothing matches, the cursor is
            // closed before the create path runs.
            if (pCursor != null && pCursor.getCount() > 0) {
                pCursor.moveToFirst();
                playlistId = pCursor.getLong(0);
                pCursor.close();
            } else {
                if (pCursor != null) {
                    pCursor.close();
                }
                playlistId = getOrCreatePlaylist(context, favoritesName);
            }

            // 查询播单列表中所有的元素的主键
            String[] projection = new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID};
            Cursor cursor = resolver5.query(
                    MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                    projection, null, null, null);

            // 遍历所有主键，如符合条件的主键，则返回true，说明该主键已在播单里，不用重复插入
            cursor.moveToFirst();
            // Walks the members one at a time, and closes the cursor on the early return as well
            // as after the loop.
            while (!cursor.isAfterLast()) {
                long musicId = cursor.getLong(0);
                if (musicId == audioId) {
                    cursor.close();
                    flag = true;
                    return flag;
                }
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 添加到播单内
     */
    public boolean addToPlaylist(final long audioId, final long playlistId) {
        // A negative id, such as the -1 that getOrCreatePlaylist returns on failure, is refused
        // without touching the resolver.
        if (playlistId < 0) {
            return false;
        }
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",
                playlistId);
        Uri newUri = null;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioId);
        values.put(MediaStore.Audio.Playlists.Members.PLAYLIST_ID, playlistId);
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER,
                audioId);
        try {
            newUri = context.getContentResolver().insert(uri, values);
        } catch (Throwable e) {
            Logger.debug("", "Error##" + e.getMessage());
        }
        // Success means the provider returned a uri for the new member row; a null uri or a caught
        // error gives false.
        if (newUri != null) {
            return true;
        }
        return false;
    }

    /**
     * 从播单中移除指定的音频
     */
    public boolean removeFromPlaylist(long audioId, long playlistId) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",
                playlistId);

        int result = 0;
        try {
            // The selection repeats the playlist id even though the members uri already names the
            // playlist. A true result means at least one row was deleted.
            result = context.getContentResolver().delete(uri,
                    "audio_id=? and playlist_id=?",
                    new String[]{
                            String.valueOf(audioId), String.valueOf(playlistId)
                    }
            );
        } catch (Throwable e) {
            Logger.debug("", "Error##" + e.getMessage());
        }

        if (result > 0) {
            return true;
        }
        return false;
    }

    /**
     * 获取所有播单信息列表
     *
     * @param ptEntities 可传null
     */
    public List<SongList> getSongLists(List<SongList> ptEntities) {
        // Without storage read permission on API 23 and later the method returns null, not an
        // empty list, so callers have to check for null.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
        }
        List<SongList> res;
        // A list passed in is cleared, filled in place and returned as the same object; when null
        // is passed, a new list is made.
        if (ptEntities == null) {
            res = new ArrayList<>();
        } else {
            ptEntities.clear();
            res = ptEntities;
        }
        String[] projection = new String[]{
                MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME
        };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    projection, null, null, null);
        } catch (Throwable e) {
            Logger.debug("", "Error##" + e.getMessage());
        }

        if (cursor != null) {
            while (cursor.moveToNext()) {
                SongList entity = new SongList();
                entity.setId(cursor.getInt(cursor
                        .getColumnIndex(MediaStore.Audio.Playlists._ID)));
                entity.setTitle(cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Playlists.NAME)));
                // For each playlist, one query over its members gives the song count and the first
                // member's audio id. A second query on the media table then fetches that track's
                // album id, album and artist.
                int firstID = 0;
                Cursor temp = null;
                Uri uri = MediaStore.Audio.Playlists.Members.getContentUri(
                        "external", entity.getId());
                try {
                    temp = context.getContentResolver().query(
                            uri,
                            new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID},
                            null, null, null);
                } catch (Throwable e) {
                    Logger.debug("", "Error##" + e.getMessage());
                }
                if (temp != null) {
                    entity.setSongCounts(temp.getCount());
                    if (temp.moveToNext()) {
                        firstID = temp
                                .getInt(temp
                                        .getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID));
                    }
                    temp.close();
                    temp = null;
                    // An empty playlist keeps firstID at 0, so the album lookup is skipped and the
                    // album fields keep their defaults.
                    if (firstID > 0) {
                        try {
                            temp = context.getContentResolver()
                                    .query(
                                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                            new String[]{MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM,
                                                    MediaStore.Audio.Media.ARTIST},
                                            "_id = ?", new String[]{String.valueOf(firstID)}, null);
                        } catch (Throwable e) {
                            Logger.debug("", "Error##" + e.getMessage());
                        }
                        if (temp != null && temp.moveToNext()) {
                            entity.setFirstAlbumID(temp.getInt(temp
                                    .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                            entity.album = temp.getString(temp.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                            entity.artist = temp.getString((temp.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                        }
                        if (temp != null) {
                            temp.close();
                        }
                    }
                }
                // Keeps Favorites at index 0 by copying the current first entry to the end and
                // then replacing it. With res [A, B], Favorites gives [Favorites, B, A]; if res is
                // still empty, Favorites is simply added and so ends up first.
                if (entity.getTitle() != null && entity.getTitle().equals("Favorites")
                        && res.size() >= 1) {
                    res.add(res.get(0));
                    res.set(0, entity);
                } else {
                    res.add(entity);
                }
            }
            cursor.close();
        }
        return res;
    }

    /**
     * Returns the member audio ids of the first Favorites playlist, each followed by a comma, e.g.
     * "12,34,". It returns an empty string when no such playlist exists, when it has no members or
     * when a query fails, and null without read permission on API 23 and later.
     */
    public String getFavoriteSongIds() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
        }
        StringBuilder sb = new StringBuilder();
        String[] projection = new String[]{
                MediaStore.Audio.Playlists._ID
        };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    projection, "name=?",
                    new String[]{"Favorites"}, null);
        } catch (Throwable e) {
            Logger.debug("", "Error##" + e.getMessage());
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int playlistId = cursor.getInt(0);
                Cursor temp = null;
                Uri uri = MediaStore.Audio.Playlists.Members.getContentUri(
                        "external", playlistId);
                try {
                    temp = context.getContentResolver().query(
                            uri,
                            new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID},
                            "playlist_id=?",
                            new String[]{String.valueOf(playlistId)}, null);
                } catch (Throwable e) {
                    Logger.debug("", "Error##" + e.getMessage());
                }
                if (temp != null) {
                    while (temp.moveToNext()) {
                        sb.append(temp.getInt(0)).append(",");
                    }
                    temp.close();
                }
            }

            cursor.close();
        }
        return sb.toString();
    }

    /**
     * Inserts a Favorites playlist, with added and modified times from System.currentTimeMillis(),
     * when the name query returns zero rows. A null cursor or any exception leaves the store
     * unchanged, and finally closes the cursor.
     */
    public void ensureFavoritesPlaylist() {
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            String[] projection = new String[]{
                    MediaStore.Audio.Playlists.NAME};
            String selection = MediaStore.Audio.PlaylistsColumns.NAME
                    + " = '" + "Favorites" + "'";
            cursor = resolver.query(
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    projection, selection, null, null);

            if (cursor != null && cursor.getCount() <= 0) {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Audio.PlaylistsColumns.NAME,
                        "Favorites");
                contentValues.put(MediaStore.Audio.PlaylistsColumns.DATE_ADDED, System.currentTimeMillis());
                contentValues.put(MediaStore.Audio.PlaylistsColumns.DATE_MODIFIED, System.currentTimeMillis());
                resolver.insert(
                        MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                        contentValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }
}
