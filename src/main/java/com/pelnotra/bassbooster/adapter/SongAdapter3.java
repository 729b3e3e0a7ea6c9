package com.pelnotra.bassbooster.adapter;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnotra.bassbooster.models.Song;

import java.util.List;

/**
 * The song list of the album, folder and playlist screens: SongAdapter2's rows, with the track
 * menu told when the list is a playlist (so it offers "remove from playlist").
 */
public class SongAdapter3 extends SongAdapter2 {
    private int currentPosition = -1;

    public interface OnItemClickListener extends OnItemLongClickListener {
    }

    public SongAdapter3(AppCompatActivity activity, List<Song> songs) {
        super(activity, songs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        setOnItemLongClickListener(listener);
    }

    public void setFavoriteMode(boolean fromPlaylist, long playlistId) {
        isFromPlaylist = fromPlaylist;
        sourceId = playlistId;
    }

    /** The row of the song now playing; the row of the old one is redrawn too. */
    public void setCurrentPosition(int position) {
        int old = currentPosition;
        currentPosition = position;
        if (old >= 0) notifyItemChanged(old);
        if (position >= 0) notifyItemChanged(position);
    }

    public void updateSong(List<Song> songs, int position) {
        setSongs(songs);
        setCurrentPosition(position);
    }
}
