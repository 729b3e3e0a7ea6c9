/*
 * Renames a playlist by copying it. The task reads the song ids of the playlist at the menu's
 * position, deletes that playlist, gets or creates one under the new name, adds the ids back and
 * broadcasts an update. It runs on a pool thread, and the ids must be read before the delete.
 */
package com.pelnotra.bassbooster.popup;

import android.content.Intent;

import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.dataloaders.PlaylistLoader;
import com.pelnotra.bassbooster.dataloaders.PlaylistSongLoader;
import com.pelnotra.bassbooster.models.Playlist;
import com.pelnotra.bassbooster.utils.AppContext;

import java.util.List;

class RenameTask implements Runnable {
    final RenameClickListener listener;
    final List playlists;
    final String name;

    RenameTask(RenameClickListener listener, List playlists, String name) {
        this.listener = listener;
        this.playlists = playlists;
        this.name = name;
    }

    @Override
    public void run() {
        // Position indexes the list loaded by the listener, not a fresh one; a position past its
        // end does nothing.
        if (listener.menu.position >= playlists.size()) return;

        List<Long> idlist = PlaylistSongLoader.getSongIdsInPlaylist(AppContext.getContext(),
                ((Playlist) playlists.get(listener.menu.position)).id);
        PlaylistLoader.deletePlaylist(listener.context,
                ((Playlist) playlists.
                        get(listener.menu.position)).id
        );

        long id = MusicPlayer.getOrCreatePlaylist(listener.context, name);

        PlaylistLoader.addSongsToPlaylist(AppContext.getContext(), id, idlist);
        listener.context.sendBroadcast(
                new Intent("music.player.material.design.visualizer.action.update"));
    }
}
