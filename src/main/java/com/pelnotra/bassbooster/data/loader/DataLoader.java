package com.pelnotra.bassbooster.data.loader;

import android.database.Cursor;
import android.provider.MediaStore;

import com.pelnotra.bassbooster.dataloaders.SongLoader;
import com.pelnotra.bassbooster.utils.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The file paths of the songs in the library, for pages that show only when there is music.
 */
public class DataLoader {

    public List<String> load(int type) {
        List<String> paths = new ArrayList<>();
        Cursor cursor = SongLoader.querySongs(AppContext.getContext(), null, null);
        if (cursor != null) {
            int column = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(column));
            }
            cursor.close();
        }
        return paths;
    }
}
