/*
 * Draws a rounded thumb whose size and place mirror a RecyclerView's vertical scroll state, and
 * jumps the list to the item that matches a touch on the bar. setRecyclerView links the two
 * through a scroll listener that redraws the thumb on every scroll. onDraw reads the list's scroll
 * range, extent and offset, and onTouchEvent maps the finger's Y to an item index.
 */
package com.pelnotra.bassbooster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A scroll bar beside a RecyclerView: its thumb follows the list, and touching or dragging the
 * bar scrolls the list to the same share of its items.
 */
public class FastScroller extends View {
    private RecyclerView recyclerView;
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
            invalidate();
        }
    };

    public FastScroller(Context context) {
        this(context, null);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setColor(Color.argb(160, 120, 120, 120));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        // Detaching from the previous list first stops it from redrawing this bar after a switch.
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (recyclerView == null) {
            return;
        }
        int range = recyclerView.computeVerticalScrollRange();
        int extent = recyclerView.computeVerticalScrollExtent();
        // When everything fits there is no thumb, and this also keeps range - extent below
        // positive.
        if (range <= extent) {
            return;
        }
        // The thumb is at least as tall as the bar is wide. Example: a 1000 px bar with extent 500
        // and range 5000 gives a 100 px thumb; with offset 2250 of 4500 the top is 900 * 0.5 =
        // 450.
        float thumbHeight = Math.max(getWidth(), getHeight() * extent / (float) range);
        float top = (getHeight() - thumbHeight) * recyclerView.computeVerticalScrollOffset() / (float) (range - extent);
        canvas.drawRoundRect(0, top, getWidth(), top + thumbHeight, getWidth() / 2f, getWidth() / 2f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int count = recyclerView.getAdapter().getItemCount();
            // Example: Y 250 on a 1000 px bar with 40 items gives position 10; touches beyond
            // either end are clamped to the first or last item.
            int position = (int) (event.getY() / getHeight() * count);
            recyclerView.scrollToPosition(Math.min(count - 1, Math.max(0, position)));
            invalidate();
        }
        // Returning true for every event keeps the whole gesture on this view.
        return true;
    }
}
