/*
 * Callbacks through which the song list adapters report a tapped row's song and its position.
 */
package com.pelnotra.bassbooster.slide;

import com.fenvaro.musiclib.model.Music;

public interface MusicItemListener {
    void onSongSelected(Music music, int position);
    void onSongMoreClick(Music music, int position);
    void onSongPlay(Music music, int position);
    void onSongDelete(Music music, int position);
}
