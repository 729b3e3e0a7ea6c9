package com.pelnotra.bassbooster.popup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.models.Album;
import com.pelnotra.bassbooster.utils.IpodUtils;

public class AlbumPopupMenu extends SongSourcePopup {
    private final Album album;

    public AlbumPopupMenu(AppCompatActivity activity, Album album, int position, RecyclerView.Adapter adapter) {
        super(activity);
        this.album = album;
    }

    @Override
    long[] songIds() {
        return MusicPlayer.getAlbumSongIds(activity, album.id);
    }

    @Override
    long sourceId() {
        return album.id;
    }

    @Override
    IpodUtils.IdType sourceType() {
        return IpodUtils.IdType.Album;
    }
}
