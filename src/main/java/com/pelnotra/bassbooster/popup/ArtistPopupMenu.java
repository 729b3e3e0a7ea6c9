package com.pelnotra.bassbooster.popup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.models.AlbumItem;

/**
 * An artist's menu: play all their songs, or add them to a playlist.
 */
public class ArtistPopupMenu extends SongMenuDialog {

    public ArtistPopupMenu(AppCompatActivity activity, AlbumItem artist, int position, RecyclerView.Adapter adapter) {
        super(activity, MusicPlayer.getArtistSongIds(activity, artist.id));
    }
}
