/*
 * Builds a sorted list of the distinct folders that hold songs. It queries all songs, keeps those
 * that pass SongLoader's filter, and collects each song's folder path.
 */
package com.pelnotra.bassbooster.data.loader;

import android.content.Context;

import com.pelnotra.bassbooster.dataloaders.SongLoader;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.utils.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The folders holding at least one listed song, in path order.
 */
public class FolderLoader {

    public List<String> loadFolderPaths(int type) {
        Context context = AppContext.getContext();
        // A TreeSet drops repeated folders and keeps them in string order, so "/a/b" comes before
        // "/a/c".
        TreeSet<String> folders = new TreeSet<>();
        for (Song song : SongLoader.getSongsAboveFilter(context, SongLoader.querySongs(context, null, null))) {
            if (song.folderPath != null) {
                folders.add(song.folderPath);
            }
        }
        return new ArrayList<>(folders);
    }
}
