package com.pelnotra.bassbooster.popup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.models.AlbumItem;
import com.pelnotra.bassbooster.utils.IpodUtils;

public class ArtistPopupMenu extends SongSourcePopup {
    private final AlbumItem artist;

    public ArtistPopupMenu(AppCompatActivity activity, AlbumItem artist, int position, RecyclerView.Adapter adapter) {
        super(activity);
        this.artist = artist;
    }

    @Override
    long[] songIds() {
        return MusicPlayer.getArtistSongIds(activity, artist.id);
    }

    @Override
    long sourceId() {
        return artist.id;
    }

    @Override
    IpodUtils.IdType sourceType() {
        return IpodUtils.IdType.Artist;
    }
}
