/*
 * Declares a GenericAdapter of Object items whose only own member takes a checked flag and an item
 * index.
 */
package com.fenvaro.musiclib.slide;

import app.adapter.GenericAdapter;

public class SlideItemCheckAdapter extends GenericAdapter<Object> {

    public void setItemChecked(boolean isChecked, int index) {
        throw null;
    }
}
