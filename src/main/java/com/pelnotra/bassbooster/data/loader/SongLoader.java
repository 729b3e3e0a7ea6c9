/*
 * Returns one folder's songs by handing the path and the application context to
 * FolderSongLoader.getSongsInFolder.
 */
package com.pelnotra.bassbooster.data.loader;

import com.pelnotra.bassbooster.dataloaders.FolderSongLoader;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.utils.AppContext;

import java.util.List;

/**
 * The songs of one folder.
 */
public class SongLoader {

    public List<Song> loadSongs(int type, String folderPath) {
        return FolderSongLoader.getSongsInFolder(AppContext.getContext(), folderPath);
    }
}
