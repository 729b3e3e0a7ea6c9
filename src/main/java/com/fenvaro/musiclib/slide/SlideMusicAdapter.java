/*
 * A GenericAdapter of Object items that adds two setters: one takes a list of Music entries, the
 * other a checked flag and an item index.
 */
package com.fenvaro.musiclib.slide;

import app.adapter.GenericAdapter;

import com.fenvaro.musiclib.model.Music;

import java.util.List;

public class SlideMusicAdapter extends GenericAdapter<Object> {

    public void setMusicList(List<Music> slideMusicList) {
        throw null;
    }

    public void setItemChecked(boolean isChecked, int index) {
        throw null;
    }
}
