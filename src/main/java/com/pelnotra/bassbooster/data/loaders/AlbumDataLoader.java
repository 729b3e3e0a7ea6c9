/*
 * Lists every album by calling AlbumSongLoader.queryAlbums with no selection or arguments, so no
 * artist filter applies.
 */
package com.pelnotra.bassbooster.data.loaders;

import com.pelnotra.bassbooster.dataloaders.AlbumSongLoader;
import com.pelnotra.bassbooster.models.Album;
import com.pelnotra.bassbooster.utils.AppContext;

import java.util.List;

/**
 * All albums, in the album sort order.
 */
public class AlbumDataLoader {

    public List<Album> loadAlbums(int type) {
        return AlbumSongLoader.queryAlbums(AppContext.getContext(), null, null);
    }
}
