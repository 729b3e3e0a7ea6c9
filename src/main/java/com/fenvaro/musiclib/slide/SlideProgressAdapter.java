/*
 * A GenericAdapter of Object items that adds one setter taking a long progress value and a
 * dragging flag.
 */
package com.fenvaro.musiclib.slide;

import app.adapter.GenericAdapter;

public class SlideProgressAdapter extends GenericAdapter<Object> {

    public void setProgress(long progress, boolean isDragging) {
        throw null;
    }
}
