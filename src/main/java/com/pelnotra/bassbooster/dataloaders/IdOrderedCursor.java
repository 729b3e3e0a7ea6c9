/*
 * Wraps a cursor and shows its rows in the order given by an id array. The constructor scans every
 * row once to map each id-column value to its row position, then walks the requested ids to build
 * a list of source positions. Moving this cursor through AbstractCursor's onMove moves the wrapped
 * cursor to the mapped row, and every column getter reads from the wrapped cursor at that row.
 * Requested ids with no matching row are collected and can be read back, and closing this cursor
 * also closes the wrapped one.
 */
package com.pelnotra.bassbooster.dataloaders;

import android.database.AbstractCursor;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This cursor re-arranges the elements of a given cursor accordingly to a list
 * of Ids. It still present the same interface so it can be used wherever a
 * normal cursor could be used.
 */
public class IdOrderedCursor extends AbstractCursor {
    /**
     * Wrapped cursor; close() closes it together with this one.
     */
    private final Cursor cursor;
    /**
     * Entry i is the wrapped cursor's row position for displayed row i, so its size is this
     * cursor's count.
     */
    private ArrayList<Integer> positions;
    private HashMap<Long, Integer> idToPosition;
    private ArrayList<Object> extras;
    private ArrayList<Long> missingIds;

    public IdOrderedCursor(Cursor cursor, long[] ids, String idColumnName, List<?> extraInfo) {
        if (cursor == null)
            throw new IllegalArgumentException("Non-null cursor is needed");
        this.cursor = cursor;
        this.missingIds = buildPositions(ids, idColumnName, extraInfo);
    }

    private ArrayList<Long> buildPositions(long[] ids, String idColumnName, List<?> extraInfo) {
        ArrayList<Long> missing = new ArrayList<>();
        positions = new ArrayList<>(cursor.getCount());
        extras = new ArrayList<>();
        idToPosition = new HashMap<>(cursor.getCount());
        int idColumn = cursor.getColumnIndex(idColumnName);
        // If the wrapped cursor is empty, no ids are examined, so getCount is 0 and getMissingIds
        // is empty.
        if (cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(idColumn);
                // If two rows share an id, the later row's position replaces the earlier one.
                idToPosition.put(id, cursor.getPosition());
            } while (cursor.moveToNext());

            for (int i = 0; ids != null && i < ids.length; i++) {
                long id = ids[i];
                if (idToPosition.containsKey(id)) {
                    positions.add(idToPosition.get(id));
                    // Removing the id after use makes a repeated requested id count as missing the
                    // second time, so each source row appears at most once. For example, ids {5,
                    // 5} over one row with id 5 give one position and missing = [5].
                    idToPosition.remove(id);
                    // extraInfo is indexed in step with ids, so when non-null it needs at least as
                    // many entries as ids.
                    if (extraInfo != null)
                        extras.add(extraInfo.get(i));
                } else {
                    missing.add(id);
                }
            }
            // Leaves the wrapped cursor on its first row after the scan.
            cursor.moveToFirst();
        }
        return missing;
    }

    public ArrayList<Long> getMissingIds() {
        return missingIds;
    }

    @Override
    public void close() {
        cursor.close();
        super.close();
    }

    @Override
    public String[] getColumnNames() {
        return cursor.getColumnNames();
    }

    @Override
    public int getCount() {
        return positions.size();
    }

    @Override
    public double getDouble(int column) {
        return cursor.getDouble(column);
    }

    @Override
    public float getFloat(int column) {
        return cursor.getFloat(column);
    }

    @Override
    public int getInt(int column) {
        return cursor.getInt(column);
    }

    @Override
    public long getLong(int column) {
        return cursor.getLong(column);
    }

    @Override
    public short getShort(int column) {
        return cursor.getShort(column);
    }

    @Override
    public String getString(int column) {
        return cursor.getString(column);
    }

    @Override
    public boolean isNull(int column) {
        return cursor.isNull(column);
    }

    @Override
    public boolean onMove(int oldPosition, int newPosition) {
        // Out-of-range targets return false, so AbstractCursor reports the failed move instead of
        // reading past the position list.
        if (newPosition < 0 || newPosition >= getCount())
            return false;
        cursor.moveToPosition(positions.get(newPosition));
        return true;
    }
}
