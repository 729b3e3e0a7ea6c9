/*
 * Creates and seeds the SQLite database that stores equalizer presets. It has one table for
 * five-band presets and one for ten-band presets, each with a text name plus one integer column
 * per band. onCreate builds and fills only the table for the mode that EqualizerUtils.isTenBand()
 * reports at that moment, and the populate methods read preset names and comma-separated gains
 * from paired string-array resources. The schema-only methods create a missing table without seed
 * rows; PresetDatabaseManager calls them when a query fails. Every create method reuses the shared
 * sqlBuilder, so they must not run at the same time on one instance.
 */
package app.equalizer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.equalizer.EqualizerResources;
import app.util.EqLogger;
import app.util.EqualizerUtils;

/**
 * 均衡器数据库
 */
public class EqualizerDbHelper extends SQLiteOpenHelper {
    /**
     * Scratch buffer shared by all create methods, each of which resets it with setLength(0)
     * before building its statement.
     */
    private StringBuilder sqlBuilder = new StringBuilder();

    // ==========数据库相关===========
    public static final String DATABASE_NAME = "Music7_Eq.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the version found in the existing
     * file.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Each table has a name plus one integer column per band; rows in both tables are looked up by
     * NAME, not by _ID.
     */
    public static final String TABLE_NAME = "equalizer";            //5段均衡
    public static final String TABLE_NAME_TEN = "equalizer_ten";    //10段均衡
    public static final String _ID = "_ID";                         //ID
    public static final String NAME = "name";                       //名字
    /**
     * Band columns are numbered from 1, so DATA1 to DATA5 hold the five-band gains and the
     * ten-band table uses all ten.
     */
    public static final String DATA1 = "data1";
    public static final String DATA2 = "data2";
    public static final String DATA3 = "data3";
    public static final String DATA4 = "data4";
    public static final String DATA5 = "data5";

    /**
     * Only the ten-band table has the DATA6 to DATA10 columns.
     */
    public static final String DATA6 = "data6";
    public static final String DATA7 = "data7";
    public static final String DATA8 = "data8";
    public static final String DATA9 = "data9";
    public static final String DATA10 = "data10";

    /**
     * Used to reach the resources that hold the seed arrays when tables are created.
     */
    public Context context;

    public EqualizerDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * 升级5段均衡
     *
     * @param db 数据库对象
     */
    public void upgradeFiveBand(SQLiteDatabase db) {
        // Creates the five-band table if it is absent and then inserts the seed rows; the rows are
        // inserted whether or not the table already existed.
        createFiveBandTable(db);
    }

    /**
     * 创建5段均衡
     */
    public void createFiveBandTable(SQLiteDatabase db) {
        EqLogger.d(EqualizerDbHelper.class.getSimpleName(), "#createEqulizerForFive#正在创建5条数据库");

        // Clears whatever an earlier create call left in the shared builder.
        sqlBuilder.setLength(0);
        sqlBuilder.append("create table IF NOT EXISTS ")
                .append(TABLE_NAME + "(")
                .append(_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(NAME + " varchar(80) not null,")
                .append(DATA1 + " integer not null,")
                .append(DATA2 + " integer not null,")
                .append(DATA3 + " integer not null,")
                .append(DATA4 + " integer not null,")
                .append(DATA5 + " integer not null")
                .append(")");
        // IF NOT EXISTS makes this a no-op when the table is already present, so in that case only
        // the inserts below change data.
        db.execSQL(sqlBuilder.toString());
        //get resources array in resources folder.
        String[] nameArray = context.getResources().getStringArray(EqualizerResources.eq_name);
        // The value array is indexed by the name array's positions, so it must have at least as
        // many entries as eq_name.
        String[] valueArray = context.getResources().getStringArray(EqualizerResources.eq_value);


        for (int i = 0; i < nameArray.length; i++) {
            // Each entry is a comma-separated gain list, and a null entry falls back to five
            // zeros.
            String vObject = valueArray[i] != null ? valueArray[i] : "0,0,0,0,0";
            String[] datas = vObject.split(",");
            ContentValues values = new ContentValues();
            values.put(NAME, nameArray[i]);
            // Missing trailing bands are padded with "0" and extra ones are ignored: "3, -2,0"
            // splits into three parts, so DATA1 to DATA3 get "3", "-2" and "0" after trim, and
            // DATA4 and DATA5 get "0".
            values.put(DATA1, datas.length >= 1 ? datas[0].trim() : "0");
            values.put(DATA2, datas.length >= 2 ? datas[1].trim() : "0");
            values.put(DATA3, datas.length >= 3 ? datas[2].trim() : "0");
            values.put(DATA4, datas.length >= 4 ? datas[3].trim() : "0");
            values.put(DATA5, datas.length >= 5 ? datas[4].trim() : "0");
            // The values always hold a name, so the null-column argument has no effect here.
            db.insert(TABLE_NAME, "0", values);
        }
    }

    /**
     * 创建10段均衡列表
     *
     * @param db Sqlite对象
     */
    public void createTenBandTable(SQLiteDatabase db) {

        sqlBuilder.setLength(0);
        sqlBuilder.append("create table IF NOT EXISTS ")
                .append(TABLE_NAME_TEN + "(")
                .append(_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(NAME + " varchar(80) not null,")
                .append(DATA1 + " integer not null,")
                .append(DATA2 + " integer not null,")
                .append(DATA3 + " integer not null,")
                .append(DATA4 + " integer not null,")
                .append(DATA5 + " integer not null,")
                .append(DATA6 + " integer not null,")
                .append(DATA7 + " integer not null,")
                .append(DATA8 + " integer not null,")
                .append(DATA9 + " integer not null,")
                .append(DATA10 + " integer not null")
                .append(")");
        db.execSQL(sqlBuilder.toString());
        //get resources array in resources folder.
        String[] nameArray = context.getResources().getStringArray(EqualizerResources.eq_ten_name);
        // Paired with eq_ten_name by position, in the same way as the five-band arrays.
        String[] valueArray = context.getResources().getStringArray(EqualizerResources.eq_ten_value);


        for (int i = 0; i < nameArray.length; i++) {
            // A null entry falls back to ten zeros, and shorter lists are padded per missing band;
            // "1,2" fills DATA1 and DATA2 and sets DATA3 to DATA10 to "0".
            String vObject = valueArray[i] != null ? valueArray[i] : "0,0,0,0,0,0,0,0,0,0";
            String[] datas = vObject.split(",");
            ContentValues values = new ContentValues();
            values.put(NAME, nameArray[i]);

            values.put(DATA1, datas.length >= 1 ? datas[0].trim() : "0");
            values.put(DATA2, datas.length >= 2 ? datas[1].trim() : "0");
            values.put(DATA3, datas.length >= 3 ? datas[2].trim() : "0");
            values.put(DATA4, datas.length >= 4 ? datas[3].trim() : "0");
            values.put(DATA5, datas.length >= 5 ? datas[4].trim() : "0");
            values.put(DATA6, datas.length >= 6 ? datas[5].trim() : "0");
            values.put(DATA7, datas.length >= 7 ? datas[6].trim() : "0");
            values.put(DATA8, datas.length >= 8 ? datas[7].trim() : "0");
            values.put(DATA9, datas.length >= 9 ? datas[8].trim() : "0");
            values.put(DATA10, datas.length >= 10 ? datas[9].trim() : "0");
            db.insert(TABLE_NAME_TEN, "0", values);
        }
    }


    /**
     * 创建五段频段表结构
     */
    public void createFiveBandSchema(SQLiteDatabase db) {

        // Same DDL as createFiveBandTable, but it reads no resources and inserts no rows, so a
        // table made here starts empty.
        EqLogger.d(EqualizerDbHelper.class.getSimpleName(), "#createEqulizerForFive#正在创建5条数据库2");

        sqlBuilder.setLength(0);
        sqlBuilder.append("create table IF NOT EXISTS ")
                .append(TABLE_NAME + "(")
                .append(_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(NAME + " varchar(80) not null,")
                .append(DATA1 + " integer not null,")
                .append(DATA2 + " integer not null,")
                .append(DATA3 + " integer not null,")
                .append(DATA4 + " integer not null,")
                .append(DATA5 + " integer not null")
                .append(")");
        // Runs inside the caller's transaction when invoked from
        // PresetDatabaseManager.recreateFiveBandTable.
        db.execSQL(sqlBuilder.toString());
    }

    /**
     * 创建十段频段
     */
    public void createTenBandSchema(SQLiteDatabase db) {

        // Ten-band counterpart of createFiveBandSchema; the table is created empty.
        sqlBuilder.setLength(0);
        sqlBuilder.append("create table IF NOT EXISTS ")
                .append(TABLE_NAME_TEN + "(")
                .append(_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(NAME + " varchar(80) not null,")
                .append(DATA1 + " integer not null,")
                .append(DATA2 + " integer not null,")
                .append(DATA3 + " integer not null,")
                .append(DATA4 + " integer not null,")
                .append(DATA5 + " integer not null,")
                .append(DATA6 + " integer not null,")
                .append(DATA7 + " integer not null,")
                .append(DATA8 + " integer not null,")
                .append(DATA9 + " integer not null,")
                .append(DATA10 + " integer not null")
                .append(")");
        db.execSQL(sqlBuilder.toString());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only one table exists after first creation. The other mode's table is made, empty, by
        // the manager's recreate path once a query on it fails.
        if (EqualizerUtils.isTenBand()) {
            createTenBandTable(db);
        } else {
            createFiveBandTable(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only version 1 has an upgrade step, and it adds the five-band table together with its
        // seed rows.
        switch (oldVersion) {
            case 1: {
                upgradeFiveBand(db);
                break;
            }
        }
    }
}
