/*
 * Keeps a recent-play history of audio ids in the cooRecentPlay table of a MusicDbHelper database.
 * Adding an id first deletes its old row, so each id is stored only once. Reading returns up to 50
 * ids, highest row id first.
 */
package com.fenvaro.musiclib.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.media.Logger;

import com.fenvaro.musiclib.model.database.MusicDbHelper;

public class RecentPlayDao {

    private static RecentPlayDao instance;

    private MusicDbHelper dbHelper;

    public RecentPlayDao(Context context) {
        dbHelper = new MusicDbHelper(context);
    }

    /**
     * Creates the shared instance lazily. The context given on the first call is the one its
     * helper keeps; contexts passed on later calls are ignored.
     */
    public static RecentPlayDao getInstance(Context context) {

        if (null == instance) {
            instance = new RecentPlayDao(context);
        }

        return instance;
    }

    /**
     * 增加最近播放列表数据
     *
     * @param audioID
     */
    public void addRecentPlay(long audioID) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table = "cooRecentPlay";
        try {
            // Deleting before inserting moves a replayed id to a new row instead of leaving a
            // duplicate.
            db.delete(table, "audioID=?",
                    new String[]{String.valueOf(audioID)});
            ContentValues values = new ContentValues();
            values.put("audioID",
                    audioID);
            db.insert(table, null, values);
        } catch (Throwable e) {
            Logger.debug("RecentPlayDao#addRecentPlay", "--异常##" + e.getMessage());
        } finally {
            db.close();
        }
    }

    /**
     * 获取最近播放
     */
    public long[] getRecentPlays() {
        // Stays null when the query finds no rows, so callers get null rather than an empty array.
        long[] list = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String table = "cooRecentPlay";
        String sql = "select * from " + table + " order by id desc limit 0,50";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() > 0) {
            list = new long[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                long temp = cursor
                        .getLong(cursor
                                .getColumnIndex("audioID"));
                list[i] = temp;
                i++;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }
}
