package com.pelnotra.bassbooster.data.store;

import com.pelnotra.bassbooster.dataloaders.LastAddedLoader;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.utils.AppContext;

import java.util.List;

/**
 * The recently added songs shown on the first tab.
 */
public class SongListStore {

    public List<Song> getSongs(int type) {
        return LastAddedLoader.getLastAddedSongs(AppContext.getContext());
    }
}
