/*
 * Opens the app's SQLite database and builds its tables the first time the file is created:
 * history, recent plays and equalizer presets. The presets are seeded from two parallel resource
 * string arrays. Each preset string is split on commas into five band values, and missing entries
 * become zero. Android calls onUpgrade when the stored version is older than the one passed to the
 * constructor. Both callbacks read resources through the context field.
 */
package com.fenvaro.musiclib.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import app.res.ResIds;

public class MusicDbHelper extends SQLiteOpenHelper {
    public Context context;

    public MusicDbHelper(Context context) {
        // Version 2 is the schema version, and raising it makes Android call onUpgrade. The null
        // argument selects the default cursor factory.
        super(context,"CooMusicDB.db",null,2);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("create table if not exists ");
        builder.append("cooHistory");
        builder.append("(");
        // Rows get an auto-incremented id, and only songs is required, so a history row may omit
        // singer and album.
        builder.append("id").append(" integer primary key autoincrement,");
        builder.append("songs").append(" varchar(100) not null,");
        builder.append("singers").append(" varchar(100),");
        builder.append("albums").append(" varchar(100)");
        builder.append(")");
        db.execSQL(builder.toString());

        //cooHistory
        builder.append("create table if not exists ");
        builder.append("cooHistory");
        builder.append("(");
        builder.append("id").append(" integer primary key autoincrement,");
        builder.append("songs").append(" varchar(100) not null,");
        builder.append("singers").append(" varchar(100),");
        builder.append("albums").append(" varchar(100)");
        builder.append(")");

        //Play
        builder.setLength(0);
        builder.append("create table if not exists ");
        builder.append("cooRecentPlay");
        builder.append("(");
        builder.append("id").append(" integer primary key autoincrement,");
        // Only an audio id is stored per play, and the id column keeps insertion order.
        builder.append("audioID").append(" integer not null");
        builder.append(")");
        db.execSQL(builder.toString());

        //Eq
        builder.setLength(0);
        builder.append("create table IF NOT EXISTS ");
        builder.append("equalizer");
        builder.append("(");
        builder.append("_ID").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        builder.append("name").append(" varchar(80) not null,");
        builder.append("data1").append(" integer not null,");
        builder.append("data2").append(" integer not null,");
        builder.append("data3").append(" integer not null,");
        builder.append("data4").append(" integer not null,");
        builder.append("data5").append(" integer not null");
        builder.append(")");
        db.execSQL(builder.toString());
        String[] names = context.getResources().getStringArray(ResIds.eq_name);
        String[] values = context.getResources().getStringArray(ResIds.eq_value);
        // The loop is bounded by names, so values needs at least as many entries, or values[i]
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0, count = names.length; i < count; i++) {
            String value = values[i];
            if (value == null) {
                value = "0,0,0,0,0";
            }
            String[] l = value.split(",");
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", names[i]);
            // Short lists are padded. For example, "3, -2" splits into two parts, so data1 is 3,
            // data2 is -2, and data3 to data5 get "0".
            contentValues.put("data1", l.length >= 1 ? l[0].trim() : "0");
            contentValues.put("data2", l.length >= 2 ? l[1].trim() : "0");
            contentValues.put("data3", l.length >= 3 ? l[2].trim() : "0");
            contentValues.put("data4", l.length >= 4 ? l[3].trim() : "0");
            contentValues.put("data5", l.length >= 5 ? l[4].trim() : "0");
            // The second argument is only used when the values are empty, which cannot happen
            // because name is always put.
            db.insert("equalizer", "0", contentValues);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The constructor passes version 2, so this branch runs only if that number is changed.
        if (newVersion != 2) {
            StringBuilder builder = new StringBuilder();

            //Eq
            builder.append("create table IF NOT EXISTS ");
            builder.append("equalizer");
            builder.append("(");
            builder.append("_ID").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
            builder.append("name").append(" varchar(80) not null,");
            builder.append("data1").append(" integer not null,");
            builder.append("data2").append(" integer not null,");
            builder.append("data3").append(" integer not null,");
            builder.append("data4").append(" integer not null,");
            builder.append("data5").append(" integer not null");
            builder.append(")");
            // IF NOT EXISTS keeps an existing table, but the loop below still inserts every
            // preset, so existing rows get duplicates.
            db.execSQL(builder.toString());
            String[] names = context.getResources().getStringArray(ResIds.eq_name);
            String[] values = context.getResources().getStringArray(ResIds.eq_value);
            // This uses the same parsing as onCreate: null entries become zeros and short lists
            // are padded with "0".
            for (int i = 0, count = names.length; i < count; i++) {
                String value = values[i];
                if (value == null) {
                    value = "0,0,0,0,0";
                }
                String[] l = value.split(",");
                ContentValues contentValues = new ContentValues();
                contentValues.put("name", names[i]);
                contentValues.put("data1", l.length >= 1 ? l[0].trim() : "0");
                contentValues.put("data2", l.length >= 2 ? l[1].trim() : "0");
                contentValues.put("data3", l.length >= 3 ? l[2].trim() : "0");
                contentValues.put("data4", l.length >= 4 ? l[3].trim() : "0");
                contentValues.put("data5", l.length >= 5 ? l[4].trim() : "0");
                db.insert("equalizer", "0", contentValues);
            }
        }
    }
}
