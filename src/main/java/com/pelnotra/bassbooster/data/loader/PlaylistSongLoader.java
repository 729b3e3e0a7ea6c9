package com.pelnotra.bassbooster.data.loader;

import android.content.Context;

import com.pelnotra.bassbooster.dataloaders.LastAddedLoader;
import com.pelnotra.bassbooster.dataloaders.SongLoader;
import com.pelnotra.bassbooster.dataloaders.TopTracksLoader;
import com.pelnotra.bassbooster.models.Song;

import java.util.List;

/**
 * The songs of a playlist page: the last-added and top-tracks smart lists by action, any other
 * action by playlist id.
 */
public class PlaylistSongLoader {

    public List<Song> load(Context context, int type, String action, long playlistId) {
        if ("navigate_playlist_lastadded".equals(action)) {
            return LastAddedLoader.getLastAddedSongs(context);
        }
        if ("navigate_playlist_toptracks".equals(action)) {
            new TopTracksLoader(context, TopTracksLoader.QueryType.TopTracks);
            return SongLoader.getSongsAboveFilter(context, TopTracksLoader.getCursor());
        }
        return com.pelnotra.bassbooster.dataloaders.PlaylistSongLoader.getSongsInPlaylist(context, playlistId);
    }
}
