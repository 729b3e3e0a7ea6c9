package com.pelnotra.bassbooster.view;

import android.content.Context;

/**
 * The list divider: the theme's android:listDivider between items, for LinearLayoutManager
 * orientation 0 (horizontal) or 1 (vertical).
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
