package com.pelnotra.bassbooster.models;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * An artist row of the expandable artist list (type 0); its albums are the sub-items. The artist
 * name is read as artistName, name and artist.
 */
public class AlbumItem extends AbstractExpandableItem<Album> implements MultiItemEntity {
    public long id;
    public String artistName;
    public String name;
    public String artist;
    public int albumCount;
    public int songCount;

    public AlbumItem(long id, String artistName, int albumCount, int songCount) {
        this.id = id;
        this.artistName = artistName;
        this.name = artistName;
        this.artist = artistName;
        this.albumCount = albumCount;
        this.songCount = songCount;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
