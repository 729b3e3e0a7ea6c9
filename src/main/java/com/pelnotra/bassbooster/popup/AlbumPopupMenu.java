package com.pelnotra.bassbooster.popup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.models.Album;

/**
 * An album's menu: play all its songs, or add them to a playlist.
 */
public class AlbumPopupMenu extends SongMenuDialog {

    public AlbumPopupMenu(AppCompatActivity activity, Album album, int position, RecyclerView.Adapter adapter) {
        super(activity, MusicPlayer.getAlbumSongIds(activity, album.id));
    }
}
