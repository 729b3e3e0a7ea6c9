package com.pelnotra.bassbooster.repository;

import android.content.Context;

/**
 * The favourites are a playlist: the same store as PlaylistRepository.
 */
public class FavoriteRepository extends PlaylistRepository {
    private FavoriteRepository(Context context) {
        super(context);
    }
}
