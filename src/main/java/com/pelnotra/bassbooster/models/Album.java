package com.pelnotra.bassbooster.models;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * An album row; under an artist in the expandable artist list it is a type 1 item.
 */
public class Album implements MultiItemEntity {
    public long id;
    public String title;
    public String artistName;
    public int songCount;

    public Album(long id, String title, String artistName, int songCount) {
        this.id = id;
        this.title = title;
        this.artistName = artistName;
        this.songCount = songCount;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
