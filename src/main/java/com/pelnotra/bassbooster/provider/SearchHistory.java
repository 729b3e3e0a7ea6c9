/*
 * Stores search strings in a one-table SQLite database through a single process-wide helper built
 * on the application context. Each string is the table's primary key, so it appears only once, and
 * saving it again refreshes its time.
 */
package com.pelnotra.bassbooster.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The search strings the user submitted, each with the time it was last searched, in a small
 * SQLite database.
 */
public class SearchHistory extends SQLiteOpenHelper {
    private static SearchHistory instance;

    private SearchHistory(Context context) {
        super(context, "searchhistory.db", null, 1);
    }

    public static synchronized SearchHistory getInstance(Context context) {
        if (instance == null) {
            // The application context is stored so that the singleton keeps no activity alive.
            instance = new SearchHistory(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS searchhistory (searchstring TEXT PRIMARY KEY NOT NULL,"
                + " timesearched INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addSearchString(String searchString) {
        // Null or blank input is dropped; any other string is trimmed, so " rock " and "rock"
        // share one row.
        if (searchString == null || searchString.trim().isEmpty()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("searchstring", searchString.trim());
        values.put("timesearched", System.currentTimeMillis());
        // When the primary key clashes, the row is replaced, which updates timesearched.
        getWritableDatabase().insertWithOnConflict("searchhistory", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
