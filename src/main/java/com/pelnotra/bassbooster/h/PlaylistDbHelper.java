/*
 * Opens playlist_db.db at schema version 1. When the database is first created, it builds
 * playlist_table and seeds it with one empty playlist named Favorites. onCreate runs createTable,
 * and onUpgrade does nothing, so raising the version leaves existing data untouched.
 */
package com.pelnotra.bassbooster.h;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnotra.bassbooster.utils.LogUtils;

/**
 * 首次安装，数据库为空的时候，需要
 * 1，默认创建一个”收藏”的播放列表
 */
public class PlaylistDbHelper extends SQLiteOpenHelper {

    static final String PLAYLIST_DATABASE_NAME = "playlist_db.db";
    static final String PLAYLIST_TABLE_NAME = "playlist_table";

    /**
     * Shared across calls, so createTable clears it before building the statement; otherwise a
     * second call would append onto the previous SQL.
     */
    private StringBuilder sqlBuilder = new StringBuilder();

    public PlaylistDbHelper(Context context) {
        super(context, PLAYLIST_DATABASE_NAME, null, 1);
    }

    /**
     * 首次安装，数据库为空的时候，需要
     * 1，默认创建一个”收藏”的播放列表
     *
     * @param sqLiteDatabase 列表数据库
     */
    public void createTable(SQLiteDatabase sqLiteDatabase) {
        LogUtils.debug("PlaylistDbHelper", "创建播放列表数据库...");
        sqlBuilder.setLength(0);

        sqlBuilder
                .append("create table IF NOT EXISTS ").append(PLAYLIST_TABLE_NAME).append("(")
                .append("_ID INTEGER PRIMARY KEY AUTOINCREMENT,")        //播放列表数据库id
                .append("name varchar,")    //播放列表名称
                .append("songCount integer,")    //歌曲数量
                .append("allMusicIds varchar")    //包含的所有歌曲id
                .append(")");
        // A failed CREATE is only logged, and the Favorites insert below still runs.
        try {
            sqLiteDatabase.execSQL(sqlBuilder.toString());
        } catch (Throwable e) {
            LogUtils.debug("", "Error##" + e.getMessage());
        }

        // IF NOT EXISTS only guards the table, so each extra call to createTable adds another
        // Favorites row.
        ContentValues values = new ContentValues();
        values.put("name", "Favorites");
        values.put("songCount", 0);
        values.put("allMusicIds", "");
        sqLiteDatabase.insert(PLAYLIST_TABLE_NAME, "0", values);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
