/*
 * Stores playlists as rows of playlist_table, each with a name, a song count and its song ids as
 * one comma-separated string, and creates, reads, updates and deletes them. The constructor opens
 * the write and read handles through PlaylistDbHelper, and most methods fall back to false, 0, -1,
 * null or an empty list while a handle is null. Song edits are read-modify-write: getPlaylist
 * loads the row, the id string is parsed into an ArrayMap keyed by id and rebuilt, and
 * updatePlaylist saves it with a recomputed count. The query methods return open cursors that
 * callers must close; release closes both handles and should come last.
 */
package com.pelnotra.bassbooster.h;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.models.Playlist;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.widget.DebugLog;

/**
 * 播放列表相关的数据库操作
 */
public class PlaylistDbManager {

    /**
     * Used by insert, update and delete; null when opening failed or after release.
     */
    private SQLiteDatabase writableDb;            //可写数据库实例
    /**
     * Used by every query; while it is null the query methods return null cursors.
     */
    private SQLiteDatabase readableDb;            //可读数据库实例

    /**
     * Held only so release can drop it; no other method reads it.
     */
    private PlaylistDbHelper dbHelper;            //播放列表数据库管理

    public PlaylistDbManager(Context context) {
        DebugLog.info("PlaylistDbManager播放列表初始化");
        // Only SQLiteException is caught; on failure the handles stay null and the manager behaves
        // as if no database were present.
        try {
            dbHelper = new PlaylistDbHelper(context);
            writableDb = dbHelper.getWritableDatabase();
            readableDb = dbHelper.getReadableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 新建一个播放列表。
     *
     * @param playlist 播放列表
     * @return true，新建成功； false，新建失败；
     */
    public boolean addPlaylist(Playlist playlist) {
        if (writableDb == null) {
            return false;
        }
        // The lookup matches the exact name. -1 means not found.
        long id = getPlaylistIdByName(playlist.name);

        DebugLog.info("id=" + id);
        // Any id found, 0 included, means the name is taken, so names added through this method
        // stay unique.
        if (id >= 0) {
            DebugLog.error("抱歉，已经存在这个播放列表了，不能重复添加！！！");
            return false;
        }

        ContentValues values = new ContentValues();
        values.put("name", playlist.name);            //列表名称
        values.put("songCount", playlist.songCount);        //歌曲数量
        values.put("allMusicIds", playlist.allMusicIds);    //包含的所有歌曲id

        // The insert result is not inspected, so true means only that the name was free when
        // checked.
        writableDb.beginTransaction();
        writableDb.insert(PlaylistDbHelper.PLAYLIST_TABLE_NAME, "", values);
        DebugLog.error("id=" + id);
        writableDb.setTransactionSuccessful();
        writableDb.endTransaction();

        return true;
    }

    /**
     * add multiple songs at once
     *
     * @param pid       playlist ID
     * @param songArray song Array
     * @return success count
     */
    public int addSongsToPlaylist(long pid, long[] songArray) {
        Playlist playlist = getPlaylist(pid);
        // Nothing is written when the playlist is missing or no ids are given.
        if (playlist == null || songArray == null || songArray.length == 0) {
            return 0;
        }

        String oId = playlist.getAllMusicIds();
        int songCount = playlist.getSongCount();
        // split drops trailing empty pieces, so "3,7," gives two pieces, while "" gives a single
        // empty piece that the loop below skips.
        String[] ds = oId
                .split(",");

        // Keyed by song id, so an id already stored, or repeated in songArray, ends up only once.
        ArrayMap<Long, String> arrayMap = new ArrayMap<>();
        //加入已存在的数据
        StringBuilder sb = new StringBuilder();
        // If a stored piece is not a number, nothing is saved and 0 is returned.
        try {
            for (int i = 0; i < ds.length; i++) {
                if (ds[i].equals("")) {
                    continue;
                }
                arrayMap.put(Long.valueOf(ds[i]), ds[i]);
            }
            //加入新添加的数据
            for (int i = 0; i < songArray.length; i++) {
                // New ids go in after the stored ones; an id already present is overwritten with
                // the same text, so the size does not grow.
                arrayMap.put(songArray[i], String.valueOf(songArray[i]));
            }

            Set<Map.Entry<Long, String>> entrySet = arrayMap.entrySet();
            Iterator<Map.Entry<Long, String>> it = entrySet.iterator();
            while (it.hasNext()) {
                String value = it.next().getValue();
                sb.append(value + ",");
            }

            // Each id was written with a trailing comma, so removing the last one leaves the form
            // "3,7".
            if (sb.toString().endsWith(",")) {
                //去除最后的逗号
                sb.deleteCharAt(sb.length() - 1);
            }
        } catch (Throwable throwable) {
            DebugLog.warn("", "Error##" + throwable.getMessage());
            return 0;
        }

        String s = sb.toString();
        // The count is recomputed from the distinct ids instead of trusting the stored songCount.
        int newSongCount = arrayMap.size();

        Playlist playlist1 = new Playlist();
        playlist1.setId(playlist.id);
        playlist1.setName(playlist.name);
        playlist1.setSongCount(newSongCount);
        playlist1.setAllMusicIds(s);
        // updatePlaylist matches the row by pid; the id set on playlist1 is not used for the
        // match.
        updatePlaylist(pid, playlist1);

        // Net change against the stored count: "3,7" with songCount 2 plus {7,9} gives three ids
        // and returns 1. If the stored count was out of step, that gap is folded into the result.
        return newSongCount - songCount;
    }

    /**
     * 删除一个播放列表
     *
     * @param id 播放列表id
     */
    public void deletePlaylist(long id) {
        if (writableDb == null) {
            return;
        }
        DebugLog.verbose("删除的id=" + id);
        writableDb.beginTransaction();
        // The id is bound as a parameter; an id with no row deletes nothing and still logs
        // success.
        writableDb.delete(PlaylistDbHelper.PLAYLIST_TABLE_NAME,
                "_ID = ?",
                new String[]{
                        String.valueOf(id)
                });

        writableDb.setTransactionSuccessful();
        writableDb.endTransaction();
        DebugLog.verbose("删除的id=成功" + id);
    }

    /**
     * 删除一个多个播放列表
     *
     * @param ids 播放列表id
     */
    public void deletePlaylists(long[] ids) {
        if (ids == null || ids.length == 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // The ids are longs, so the clause holds only numbers; {4,9} produces "_ID IN (4,9)".
        sb.append("_ID IN (");
        for (int i = 0; i < ids.length; i++) {
            sb.append(ids[i]);
            if (i < ids.length - 1) {
                sb.append(",");
            }
        }
        sb.append(")");
        writableDb.beginTransaction();
        writableDb.delete(PlaylistDbHelper.PLAYLIST_TABLE_NAME,
                sb.toString(),
                null);

        writableDb.setTransactionSuccessful();
        writableDb.endTransaction();
    }

    /**
     * 检查一个列表中是否包含一首歌曲。
     *
     * @param playListId 列表ID
     * @param songsId    歌曲id
     * @return true，包含； false，不包含；
     */
    public boolean containsSong(long playListId, long songsId) {
        // Same result as isSongInPlaylist, which does the work.
        return isSongInPlaylist(playListId, songsId);
    }

    /**
     * 根据id查询一个播放列表。
     *
     * @param pid 列表ID
     * @return 根据id查询到的播放列表
     */
    public Playlist getPlaylist(long pid) {
        Playlist playlist;
        // _ID is the primary key, so only the first row is read; null comes back when there is no
        // row or no read handle.
        Cursor cursor = queryPlaylist(pid);

        //获取播放列表的信息，并返回播放列表
        if (cursor != null && cursor.moveToFirst()) {
            playlist = new Playlist();
            int nameIndex = cursor.getColumnIndex("name");
            playlist.setName(cursor.getString(nameIndex));

            int idIndex = cursor.getColumnIndex("_ID");
            playlist.setId(cursor.getLong(idIndex));

            int songCountIndex = cursor.getColumnIndex("songCount");
            playlist.setSongCount(cursor.getInt(songCountIndex));

            int allMusicIdsIndex = cursor.getColumnIndex("allMusicIds");
            playlist.setAllMusicIds(cursor.getString(allMusicIdsIndex));

            cursor.close();
        } else {
            playlist = null;
        }

        if (cursor != null) {
            cursor.close();
        }

        return playlist;
    }

    /**
     * 获取当前列表中的所有播放列表。
     *
     * @return 播放列表列表
     */
    @SuppressWarnings("ConstantConditions")
    public List<Playlist> getAllPlaylists() {
        List<Playlist> playlists = new ArrayList<>();
        Cursor cursor = queryAllPlaylists();
        if (cursor == null) {
            return playlists;
        }
        while (cursor.moveToNext()) {
            Playlist playlist = new Playlist();
            int nameIndex = cursor.getColumnIndex("name");
            playlist.setName(cursor.getString(nameIndex));
            int idIndex = cursor.getColumnIndex("_ID");
            playlist.setId(cursor.getLong(idIndex));
            int songCountIndex = cursor.getColumnIndex("songCount");
            playlist.setSongCount(cursor.getInt(songCountIndex));
            int allMusicIdsIndex = cursor.getColumnIndex("allMusicIds");
            playlist.setAllMusicIds(cursor.getString(allMusicIdsIndex));
            // Rows named exactly Favorites go to the front while the rest keep cursor order; if
            // several share that name, the last one read ends up first.
            if (playlist.getName().equals("Favorites")) {
                playlists.add(0, playlist);
            } else {
                playlists.add(playlist);
            }
        }
        cursor.close();
        return playlists;
    }

    /**
     * 获取当前列表中的所有播放列表,不包括“收藏”列表
     *
     * @return 播放列表列表
     */
    @SuppressWarnings("ConstantConditions")
    public List<Playlist> getPlaylistsExcludingFavorites() {
        List<Playlist> playlists = new ArrayList<>();
        Cursor cursor = queryAllPlaylists();
        if (cursor == null) {
            return playlists;
        }
        while (cursor.moveToNext()) {
            Playlist playlist = new Playlist();
            int nameIndex = cursor.getColumnIndex("name");
            playlist.setName(cursor.getString(nameIndex));
            int idIndex = cursor.getColumnIndex("_ID");
            playlist.setId(cursor.getLong(idIndex));
            int songCountIndex = cursor.getColumnIndex("songCount");
            playlist.setSongCount(cursor.getInt(songCountIndex));
            int allMusicIdsIndex = cursor.getColumnIndex("allMusicIds");
            playlist.setAllMusicIds(cursor.getString(allMusicIdsIndex));
            // Reads rows the same way as getAllPlaylists, but rows named exactly Favorites are
            // dropped instead of moved to the front.
            if (playlist.getName().equals("Favorites")) {
                //排除收藏
            } else {
                playlists.add(playlist);
            }
        }
        cursor.close();
        return playlists;
    }

    /**
     * 查询列表数据库中的一个播放列表。
     *
     * @param pid 播放列表ID
     * @return 查询到的一个列表的游标
     */
    public Cursor queryPlaylist(long pid) {
        if (readableDb == null) {
            return null;
        }

        // The transaction is committed and ended before the cursor is returned, so the caller
        // reads the rows afterwards and must close the cursor.
        readableDb.beginTransaction();
        // pid is a long, so the concatenated SQL holds only a number.
        String sql = "SELECT * FROM " + PlaylistDbHelper.PLAYLIST_TABLE_NAME + " WHERE _ID = " + pid;
        Cursor cursor = null;
        // A failed query is logged and yields a null cursor, but the transaction is still ended.
        try {
            cursor = readableDb.rawQuery(sql, null);
        } catch (Throwable e) {
            DebugLog.error("Error##" + e.getMessage());
        }
        readableDb.setTransactionSuccessful();
        readableDb.endTransaction();

        return cursor;
    }

    /**
     * 根据播放列表名称查询播放列表id
     *
     * @param playlistName 播放列表名称
     * @return 播放列表id
     */
    public long getPlaylistIdByName(String playlistName) {
        Cursor cursor = queryPlaylistByName(playlistName);
        long id = -1;//播放列表不存在为-1
        if (cursor != null && cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex("_ID");
            id = cursor.getLong(idIndex);

        }
        if (cursor != null) {
            cursor.close();
        }

        return id;
    }

    /**
     * 查询列表数据库中的一个播放列表。
     *
     * @param playlistName 播放列表名称
     * @return 查询到的一个列表的游标
     */
    public Cursor queryPlaylistByName(String playlistName) {
        if (readableDb == null) {
            return null;
        }

        readableDb.beginTransaction();

        // Single quotes are doubled and the name wrapped in quotes, so Bob's becomes 'Bob''s' in
        // the SQL.
        playlistName = "'" + playlistName.replace("'", "''") + "'";
        String sql = "SELECT * FROM " + PlaylistDbHelper.PLAYLIST_TABLE_NAME + " WHERE name = " + playlistName;
        Cursor cursor = null;
        try {
            cursor = readableDb.rawQuery(sql, null);
        } catch (Throwable e) {
            DebugLog.warn("PlaylistDbManager", "Error##" + e.getMessage());
        }
        readableDb.setTransactionSuccessful();
        readableDb.endTransaction();

        return cursor;
    }

    /**
     * 查询列表数据库中的特定播放列表
     *
     * @param pid 播放列表的id
     * @return 特定的播放列表的所有歌曲ID
     */
    public long[] getSongIds(long pid) {
        // Reads the row the same way getPlaylist does, then turns its id string into numbers.
        Playlist playlist;
        Cursor cursor = queryPlaylist(pid);

        //获取播放列表的信息，并返回播放列表
        if (cursor != null && cursor.moveToFirst()) {
            playlist = new Playlist();
            int nameIndex = cursor.getColumnIndex("name");
            playlist.setName(cursor.getString(nameIndex));

            int idIndex = cursor.getColumnIndex("_ID");
            playlist.setId(cursor.getLong(idIndex));

            int songCountIndex = cursor.getColumnIndex("songCount");
            playlist.setSongCount(cursor.getInt(songCountIndex));

            int allMusicIdsIndex = cursor.getColumnIndex("allMusicIds");
            playlist.setAllMusicIds(cursor.getString(allMusicIdsIndex));

            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            playlist = null;
        }
        if (playlist == null) {
            return null;
        }
        String allMusicIds = playlist.getAllMusicIds();
        // A missing or empty id string returns null, not an empty array, so callers must handle
        // null.
        if (TextUtils.isEmpty(allMusicIds)) {
            return null;
        }
        String[] idStringValues = allMusicIds
                .split(",");

        // Reached for a string of commas only, such as ",", which splits into no pieces.
        if (idStringValues.length == 0) {
            return null;
        }
        // Sized by piece count; skipped pieces leave 0 at their index, so "5,,8" and "5,-1,8" both
        // give [5, 0, 8].
        long[] songIds = new long[idStringValues.length];
        // Only the first piece is length-checked: if it is longer than 20 characters, the row is
        // rewritten as empty with count 0 and null is returned.
        if (idStringValues[0].length() > 20) {
            //需要删除数据库中的数据
            DebugLog.verbose("有问题了" + idStringValues[0]);
            Playlist playlist1 = new Playlist();
            playlist1.setId(playlist.id);
            playlist1.setName(playlist.name);
            playlist1.setSongCount(0);
            playlist1.setAllMusicIds("");
            updatePlaylist(pid, playlist1);

            return null;
        }
        DebugLog.info("当前歌曲列表的数目；songIds.length=" + idStringValues.length);
        // A parse failure stops the loop; ids parsed before it are kept, the rest stay 0, and the
        // array is still returned.
        try {
            for (int i = 0; i < idStringValues.length; i++) {
                if (idStringValues[i].equals("")) {
                    continue;
                }
                if (idStringValues[i].equals("-1")) {
                    continue;
                }
                songIds[i] = Long.parseLong(idStringValues[i]);
            }
        } catch (Throwable throwable) {
            DebugLog.error("Error##" + throwable.getMessage());
        }

        return songIds;
    }

    /**
     * 检查某首歌是否已经存在于列表中
     *
     * @param playListId 列表ID
     * @param songsId    歌曲id
     * @return true，存在；false，不存在
     */
    public boolean isSongInPlaylist(long playListId, long songsId) {
        if (readableDb == null) {
            return false;
        }

        Playlist playlist = getPlaylist(playListId);
        if (playlist == null) {
            return false;
        }

        DebugLog.verbose("playlist=" + playlist.getAllMusicIds());

        //所有歌曲id的开头，和结尾都加上了逗号""，以防止部分的歌曲id，被当成了其他的id
        String allMusicIds = playlist.getAllMusicIds();
        // Wrapping in commas turns "3,17" into ",3,17,", so a lookup for 7 searches ",7," and does
        // not match inside 17.
        if (!allMusicIds.startsWith(",")) {
            allMusicIds = "," + allMusicIds;
        }
        if (!allMusicIds.endsWith(",")) {
            allMusicIds = allMusicIds + ",";
        }

        if (allMusicIds.contains("," + songsId + ",")) {
            return true;
        } else {
            return false;
        }
    }

    public Cursor queryAllPlaylists() {
        if (readableDb == null) {
            return null;
        }

        // Same pattern as queryPlaylist: the cursor is returned after the transaction ends, may be
        // null, and must be closed by the caller.
        readableDb.beginTransaction();

        Cursor cursor = null;
        try {
            cursor = readableDb.rawQuery("SELECT * FROM " + PlaylistDbHelper.PLAYLIST_TABLE_NAME, null);
        } catch (Throwable e) {
            DebugLog.warn("PlaylistDbManager", "Error##" + e.getMessage());
        }
        readableDb.setTransactionSuccessful();
        readableDb.endTransaction();
        return cursor;
    }

    /**
     * 释放列表数据库的实例
     */
    public void release() {
        // Handles are nulled after closing, so later calls take their null-handle paths and a
        // second release closes nothing.
        if (readableDb != null) {
            readableDb.close();
        }
        if (writableDb != null) {
            writableDb.close();
        }

        readableDb = null;
        writableDb = null;
        dbHelper = null;

        // Besides the database, this clears effectConfig on the app singleton.
        MusicPlayerApp.getInstance().effectConfig = null;
    }

    /**
     * 根据歌曲Id移除列表中的歌曲。
     *
     * @param singleId     需要移除的播放列表ID
     * @param songIdsArray 需要移除的歌曲ID文件
     * @return 成功移除的歌曲Id个数
     */
    public int removeFromPlaylist(long singleId, long[] songIdsArray) {
        DebugLog.info("removeFromPlaylist");
        Playlist playlist = getPlaylist(singleId);
        if (playlist == null || songIdsArray == null || songIdsArray.length == 0) {
            return 0;
        }

        String oId = playlist.getAllMusicIds();
        // An empty stored list returns 0 before any parsing or write.
        if (TextUtils.isEmpty(oId)) {
            return 0;
        }
        String[] ds = oId
                .split(",");
        if (ds.length == 0) {
            return 0;
        }

        ArrayMap<Long, String> arrayMap = new ArrayMap<>();
        //加入已存在的数据
        StringBuilder sb = new StringBuilder();
        int removedCount = 0;
        try {
            for (int i = 0; i < ds.length; i++) {
                if (ds[i].equals("")) {
                    continue;
                }
                // A non-numeric stored piece throws here; the catch below returns 0 and nothing is
                // saved.
                arrayMap.put(Long.valueOf(ds[i]), ds[i]);
            }
            //移除指定的歌曲
            for (int i = 0; i < songIdsArray.length; i++) {
                // remove returns non-null only for an id still present, so ids not in the list, or
                // given twice, are counted once at most.
                if (arrayMap.remove(songIdsArray[i]) != null) {
                    removedCount++;
                }
            }

            Set<Map.Entry<Long, String>> entrySet = arrayMap.entrySet();
            Iterator<Map.Entry<Long, String>> it = entrySet.iterator();
            while (it.hasNext()) {
                String value = it.next().getValue();
                sb.append(value + ",");
            }

            if (sb.toString().endsWith(",")) {
                //去除最后的逗号
                sb.deleteCharAt(sb.length() - 1);
            }
        } catch (Throwable throwable) {
            DebugLog.debug("", "Error##" + throwable.getMessage());
            return 0;
        }

        int newSongCount = arrayMap.size();

        Playlist playlist1 = new Playlist();
        playlist1.setId(playlist.id);
        playlist1.setName(playlist.name);
        playlist1.setSongCount(newSongCount);
        // Writes an empty string when every id is gone, which getSongIds and this method read as
        // an empty list.
        playlist1.setAllMusicIds(newSongCount == 0 ? "" : sb.toString());
        updatePlaylist(singleId, playlist1);

        // Returns the number of ids actually removed. Example: "3,7"
        // minus {7,9} saves "3" and returns 1.
        return removedCount;
    }

    /**
     * 更新一个播放列表(主要是update其中的allMusicIds属性)。
     *
     * @param pid      播放列表ID
     * @param playlist 播放列表
     */
    public void updatePlaylist(long pid, Playlist playlist) {
        // Overwrites name, songCount and allMusicIds of row pid with the given fields; a missing
        // row updates nothing and no error is reported. Unlike insert and delete, this runs
        // without an explicit transaction.
        if (writableDb == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("name", playlist.name);            //列表名称
        values.put("songCount", playlist.songCount);        //歌曲数量
        values.put("allMusicIds", playlist.allMusicIds);    //包含的所有歌曲id

        writableDb.update(PlaylistDbHelper.PLAYLIST_TABLE_NAME,
                values,
                "_ID = ?",
                new String[]{
                        String.valueOf(pid)
                });

    }
}
