/*
 * Callbacks for loader restarts, playlist changes and track metadata changes.
 */
package com.pelnotra.bassbooster.listeners;

public interface PlaybackListener {
    void restartLoader();
    void onPlaylistChanged();
    void onMetaChanged();
}
