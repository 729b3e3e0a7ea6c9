/*
 * Reads and writes equalizer presets in the database built by EqualizerDbHelper. Each public
 * PresetDao method checks EqualizerUtils.isTenBand() on every call and forwards to a five-band or
 * ten-band variant; the two variants use separate tables but the same name-keyed logic. The
 * constructor opens one writable connection that is kept for the object's life. If opening fails,
 * every method returns early or yields an empty list instead of throwing. A query that throws
 * causes the matching table to be created empty, so a later load sees an empty table instead of
 * failing again.
 */
package app.equalizer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.equalizer.api.PresetDao;
import app.equalizer.model.EqPreset;
import app.util.EqLogger;
import app.util.EqualizerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 预设数据库操作
 */
public class PresetDatabaseManager implements PresetDao {
    /**
     * Stays null when the constructor failed to open the database; every method checks it before
     * touching the database.
     */
    private SQLiteDatabase database;
    /**
     * Kept so the recreate methods can run the schema DDL on this same connection.
     */
    private EqualizerDbHelper helper;

    public PresetDatabaseManager(Context context) {
        // getWritableDatabase creates or upgrades the file here, running
        // EqualizerDbHelper.onCreate or onUpgrade as needed.
        try {
            helper = new EqualizerDbHelper(context);
            database = helper.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updatePreset(EqPreset preset, String newName) {
        // The band mode is read on each call, so switching it changes which table later calls use.
        if (EqualizerUtils.isTenBand()) {
            updateTenBand(preset, newName);
        } else {
            updateFiveBand(preset, newName);
        }
    }

    /**
     * Closes the shared connection, so callers must not use the manager afterward.
     */
    @Override
    public void close() {
        closeDatabase();
    }

    @Override
    public List<EqPreset> getPresets(Context context) {
        if (EqualizerUtils.isTenBand()) {
            return loadTenBandPresets(context);
        }
        return loadFiveBandPresets(context);
    }

    @Override
    public void deletePreset(EqPreset preset) {
        if (EqualizerUtils.isTenBand()) {
            deleteTenBand(preset);
        } else {
            deleteFiveBand(preset);
        }
    }

    @Override
    public void savePreset(EqPreset preset) {
        if (EqualizerUtils.isTenBand()) {
            insertTenBand(preset);
        } else {
            insertFiveBand(preset);
        }
    }


    /**
     * 插入需要添加的条目
     */
    public void insertFiveBand(EqPreset userEq) {
        // Returns without doing anything when no database was opened.
        if (database == null) return;

        try {
            database.beginTransaction();
            ContentValues values = new ContentValues();
            // A value array that is null or not exactly five long stops the save. The early return
            // still passes through finally, which ends the transaction without marking it
            // successful, so nothing is written.
            if (userEq.getValues() == null || userEq.getValues().length != 5) {
                return;
            }

            values.put(EqualizerDbHelper.NAME, userEq.getName());
            values.put(EqualizerDbHelper.DATA1, userEq.getValues()[0]);
            values.put(EqualizerDbHelper.DATA2, userEq.getValues()[1]);
            values.put(EqualizerDbHelper.DATA3, userEq.getValues()[2]);
            values.put(EqualizerDbHelper.DATA4, userEq.getValues()[3]);
            values.put(EqualizerDbHelper.DATA5, userEq.getValues()[4]);

            // The schema puts no uniqueness rule on the name column, so saving a name that already
            // exists adds a second row with that name.
            database.insert(EqualizerDbHelper.TABLE_NAME, "0", values);
            // An exception before this line skips it, and the finally block then rolls the
            // transaction back.
            database.setTransactionSuccessful();

        } catch (Exception error) {
            EqLogger.d("DBManager", "#addForTen异常#" + error.getMessage());
        } finally {
            // Ends the transaction on every path and commits only if setTransactionSuccessful ran.
            database.endTransaction();
        }

    }

    /**
     * 插入十段条目
     */
    public void insertTenBand(EqPreset userEq) {
        if (database == null) return;

        try {
            database.beginTransaction();
            ContentValues values = new ContentValues();
            // Requires exactly ten values; a five-value preset saved in ten-band mode is dropped
            // and no row is written.
            if (userEq.getValues() == null || userEq.getValues().length != 10) {
                return;
            }

            values.put(EqualizerDbHelper.NAME, userEq.getName());
            values.put(EqualizerDbHelper.DATA1, userEq.getValues()[0]);
            values.put(EqualizerDbHelper.DATA2, userEq.getValues()[1]);
            values.put(EqualizerDbHelper.DATA3, userEq.getValues()[2]);
            values.put(EqualizerDbHelper.DATA4, userEq.getValues()[3]);
            values.put(EqualizerDbHelper.DATA5, userEq.getValues()[4]);
            values.put(EqualizerDbHelper.DATA6, userEq.getValues()[5]);
            values.put(EqualizerDbHelper.DATA7, userEq.getValues()[6]);
            values.put(EqualizerDbHelper.DATA8, userEq.getValues()[7]);
            values.put(EqualizerDbHelper.DATA9, userEq.getValues()[8]);
            values.put(EqualizerDbHelper.DATA10, userEq.getValues()[9]);

            // Writes to the ten-band table with the same transaction handling as insertFiveBand.
            database.insert(EqualizerDbHelper.TABLE_NAME_TEN, "0", values);
            database.setTransactionSuccessful();

        } catch (Exception error) {
            EqLogger.d("DBManager", "#addForTen异常#" + error.getMessage());
        } finally {
            database.endTransaction();
        }

    }

    public void closeDatabase() {
        if (database == null) {
            return;
        }
        database.close();
    }

    /**
     * 删除5段条目
     */
    public void deleteFiveBand(EqPreset userEq) {
        if (database == null) {
            return;
        }
        // Deletes every row whose name equals the preset's name, so all duplicates go.
        // String.valueOf turns a null name into the text "null".
        database.delete(EqualizerDbHelper.TABLE_NAME, EqualizerDbHelper.NAME + " = ?", new String[]{String.valueOf(userEq.getName())});
    }

    /**
     * 删除十段条目
     */
    public void deleteTenBand(EqPreset userEq) {
        if (database == null) {
            return;
        }
        // Applies the same name-based delete to the ten-band table.
        database.delete(EqualizerDbHelper.TABLE_NAME_TEN, EqualizerDbHelper.NAME + " = ?", new String[]{String.valueOf(userEq.getName())});
    }

    /**
     * 创建5段均衡音效列表
     */
    public void recreateFiveBandTable(Context mContext) {
        // Called after a failed five-band query. It only runs the CREATE IF NOT EXISTS DDL, so no
        // seed presets are added.
        if (database == null) {
            return;
        }
        try {
            // The DDL runs in its own transaction. If it throws, endTransaction rolls back and the
            // exception reaches the caller of queryFiveBand.
            database.beginTransaction();
            helper.createFiveBandSchema(database);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 创建10段均衡音效列表
     */
    public void recreateTenBandTable(Context mContext) {
        if (database == null) {
            return;
        }
        try {
            database.beginTransaction();
            helper.createTenBandSchema(database);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }

    /**
     * 加载5段均衡的预设列表
     */
    public List<EqPreset> loadFiveBandPresets(Context context) {
        ArrayList<EqPreset> presets = new ArrayList<>();

        Cursor cursor = queryFiveBand(context);

        // A null cursor means there was no database or the query failed; both cases give an empty
        // list.
        if (cursor == null) {
            return presets;
        }

        // Builds one EqPreset per row, in the order SQLite returns the rows.
        while (cursor.moveToNext()) {
            EqPreset userEq = new EqPreset();

            userEq.setName(cursor.getString(cursor.getColumnIndex(EqualizerDbHelper.NAME)));

            // Columns are looked up by name, so their order in the table does not matter; array
            // index i holds band DATA(i+1).
            userEq.setValues(new int[]{
                    cursor.getInt(cursor.getColumnIndex(EqualizerDbHelper.DATA1)),
                    cursor.getInt(cursor.getColumnIndex(EqualizerDbHelper.DATA2)),
                    cursor.getInt(cursor.getColumnIndex(EqualizerDbHelper.DATA3)),
                    cursor.getInt(cursor.getColumnIndex(EqualizerDbHelper.DATA4)),
                    cursor.getInt(cursor.getColumnIndex(EqualizerDbHelper.DATA5))
            });
            presets.add(userEq);
        }
        // This method owns the cursor and closes it; queryFiveBand leaves closing to its caller.
        cursor.close();
        return presets;
    }

    /**
     * 加载10段均衡的列表
     */
    public List<EqPreset> loadTenBandPresets(Context context) {
        ArrayList<EqPreset> presets = new ArrayList<>();

        Cursor cursor = queryTenBand(context);

        if (cursor == null) {
            return presets;
        }

        while (cursor.moveToNext()) {
            EqPreset userEq = new EqPreset();

            userEq.setName(cursor.getString(cursor.getColumnIndex(EqualizerDbHelper.NAME)));

            userEq.setValues(new int[]{
                    cursor.getInt(cursor.getColumnIndex(EqualizerDbHelper.DATA1)),
                    cursor.getInt(cursor.getColumnIndex(EqualizerDbHelper.DATA2)),
                    cursor.getInt(cursor.getColumnIndex(EqualizerDbHelper.DATA3)),
                    cursor.getInt(cursor.getColumnIndex(EqualizerDbHelper.DATA4)),
                    cursor.getInt(cursor.getColumnIndex(EqualizerDbHelper.DATA5)),
                    cursor.getInt(cursor.getColumnIndex(EqualizerDbHelper.DATA6)),
                    cursor.getInt(cursor.getColumnIndex(EqualizerDbHelper.DATA7)),
                    cursor.getInt(cursor.getColumnIndex(EqualizerDbHelper.DATA8)),
                    cursor.getInt(cursor.getColumnIndex(EqualizerDbHelper.DATA9)),
                    cursor.getInt(cursor.getColumnIndex(EqualizerDbHelper.DATA10))
            });
            presets.add(userEq);
        }
        cursor.close();
        return presets;
    }

    /**
     * 查询5段均衡的所有条目
     */
    public Cursor queryFiveBand(Context context) {
        if (database == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Throws if the table does not exist, for example when the file was created in
            // ten-band mode and the mode has since changed.
            cursor = database.rawQuery("SELECT * FROM " + EqualizerDbHelper.TABLE_NAME, null);
        } catch (Throwable e) {
            EqLogger.d("DBManager", "queryTheCursorForTen#异常##" + e.getMessage());
            // After recreating the table the method still returns null, so this call yields no
            // presets even though the table now exists.
            recreateFiveBandTable(context);
        }
        return cursor;
    }

    /**
     * 查询十段均衡
     */
    public Cursor queryTenBand(Context context) {
        if (database == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT * FROM " + EqualizerDbHelper.TABLE_NAME_TEN, null);
        } catch (Throwable e) {
            EqLogger.d("DBManager", "queryTheCursorForTen#异常##" + e.getMessage());
            // Uses the same recovery as queryFiveBand: the ten-band table is created empty and
            // null is returned for this call.
            recreateTenBandTable(context);
        }
        return cursor;
    }

    /**
     * 更新条目，根据名称更新
     */
    public void updateFiveBand(EqPreset userEq, String newName) {
        if (database == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(EqualizerDbHelper.NAME, newName);
        // This path has no length check, so the array must hold at least five values or an
        // ArrayIndexOutOfBoundsException is thrown.
        values.put(EqualizerDbHelper.DATA1, userEq.getValues()[0]);
        values.put(EqualizerDbHelper.DATA2, userEq.getValues()[1]);
        values.put(EqualizerDbHelper.DATA3, userEq.getValues()[2]);
        values.put(EqualizerDbHelper.DATA4, userEq.getValues()[3]);
        values.put(EqualizerDbHelper.DATA5, userEq.getValues()[4]);
        // Matches on the old name from userEq and writes newName plus every band, so a rename and
        // new gains go in one statement; every row with the old name is changed.
        database.update(EqualizerDbHelper.TABLE_NAME, values, EqualizerDbHelper.NAME + " = ?", new String[]{userEq.getName()});
    }

    /**
     * 更新十段频带
     */
    public void updateTenBand(EqPreset userEq, String newName) {
        if (database == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(EqualizerDbHelper.NAME, newName);
        values.put(EqualizerDbHelper.DATA1, userEq.getValues()[0]);
        values.put(EqualizerDbHelper.DATA2, userEq.getValues()[1]);
        values.put(EqualizerDbHelper.DATA3, userEq.getValues()[2]);
        values.put(EqualizerDbHelper.DATA4, userEq.getValues()[3]);
        values.put(EqualizerDbHelper.DATA5, userEq.getValues()[4]);
        values.put(EqualizerDbHelper.DATA6, userEq.getValues()[5]);
        values.put(EqualizerDbHelper.DATA7, userEq.getValues()[6]);
        values.put(EqualizerDbHelper.DATA8, userEq.getValues()[7]);
        values.put(EqualizerDbHelper.DATA9, userEq.getValues()[8]);
        values.put(EqualizerDbHelper.DATA10, userEq.getValues()[9]);
        // Runs the same name-matched update on the ten-band table; the values array needs at least
        // ten entries.
        database.update(EqualizerDbHelper.TABLE_NAME_TEN, values, EqualizerDbHelper.NAME + " = ?", new String[]{userEq.getName()});
    }

}
