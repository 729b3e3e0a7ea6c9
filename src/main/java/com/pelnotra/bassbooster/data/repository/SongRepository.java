/*
 * Returns the whole song library by delegating to the dataloaders SongLoader.getSongs with the
 * application context.
 */
package com.pelnotra.bassbooster.data.repository;

import com.pelnotra.bassbooster.dataloaders.SongLoader;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.utils.AppContext;

import java.util.List;

/**
 * All songs of the library.
 */
public class SongRepository {

    public List<Song> loadSongs(int type) {
        return SongLoader.getSongs(AppContext.getContext());
    }
}
