/*
 * Declares a plain holder type with one method taking a parent View and one returning an int
 * count.
 */
package com.fenvaro.musiclib.slide;

import android.view.View;

public class SlideItemHolder {

    public void attachView(View parent) {
        throw null;
    }

    public int getCount() {
        throw null;
    }
}
