package com.pelnotra.bassbooster.view.recyclerview_fastscroll.views;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


/**
 * Vertical LinearLayoutManager for lists whose data can change under a running layout pass. The
 * "Inconsistency detected" IndexOutOfBoundsException RecyclerView throws then is logged and the
 * pass is dropped; the next notify lays the list out again.
 */
public class RecyclerViewBugLayoutManager extends LinearLayoutManager {

    public RecyclerViewBugLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w("RecyclerViewBugLayoutManager", "Error##" + e.getMessage());
        }
    }
}
