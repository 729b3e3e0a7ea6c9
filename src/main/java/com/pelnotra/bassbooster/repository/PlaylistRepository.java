/*
 * Removes one song from every stored playlist that PlaylistLoader lists, through a single shared
 * instance.
 */
package com.pelnotra.bassbooster.repository;

import android.app.Activity;
import android.content.Context;

import com.pelnotra.bassbooster.dataloaders.PlaylistLoader;
import com.pelnotra.bassbooster.models.Playlist;

/**
 * Takes a deleted track out of every stored playlist, favourites included.
 */
public class PlaylistRepository {
    private static PlaylistRepository instance;
    private final Context context;

    protected PlaylistRepository(Context context) {
        // Only the application context is kept, even though the first caller passes an activity.
        this.context = context.getApplicationContext();
    }

    public static PlaylistRepository getInstance(Activity activity) {
        if (instance == null) {
            instance = new PlaylistRepository(activity);
        }
        return instance;
    }

    public void removeTrack(long songId) {
        // A playlist that lacks the song is still passed to removeSongFromPlaylist.
        for (Playlist playlist : PlaylistLoader.getPlaylists(context, false)) {
            PlaylistLoader.removeSongFromPlaylist(context, songId, playlist.id);
        }
    }
}
