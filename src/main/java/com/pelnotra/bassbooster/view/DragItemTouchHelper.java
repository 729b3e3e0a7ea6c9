/*
 * Turns a press on a row's drag handle into a reorder gesture and reports it as a move between two
 * adapter positions. onInterceptTouchEvent starts a drag by storing the pressed row, its adapter
 * position and the finger's Y. onTouchEvent then shifts the row by translation, and the scroll
 * listener corrects that shift while the list scrolls. targetPosition finds the row under the
 * dragged row's centre; onDrawOver uses it for the landing line and the release uses it for the
 * callback. A non-null draggedView is the shared sign of a drag in progress, and finishDrag clears
 * it and resets the row's translation.
 */
package com.pelnotra.bassbooster.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-reorder for a vertical list. A press on the drag handle (the view with the id given to
 * setDragHandleId) inside a row picks the row up; the row follows the finger, a line marks where
 * it will land, and on release onItemMoved(from, to) gets the two adapter positions. Add it as
 * item decoration, item touch listener and, through getScrollListener, scroll listener.
 */
public class DragItemTouchHelper extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    public interface OnItemMovedListener {
        void onItemMoved(int fromPosition, int toPosition);
    }

    private int dragHandleId;
    private OnItemMovedListener onItemMovedListener;
    private View draggedView;
    /**
     * fromPosition is left as it is after a drag ends; it only holds meaning while draggedView is
     * set and right after release.
     */
    private int fromPosition = RecyclerView.NO_POSITION;
    /**
     * downY is the finger Y that a translation of zero corresponds to, and lastY is the latest
     * finger Y; the row's translation is always lastY - downY.
     */
    private float downY;
    private float lastY;
    private final Paint linePaint = new Paint();
    private final Rect bounds = new Rect();

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // The row stays under the finger while the list scrolls beneath it.
            if (draggedView != null) {
                // Scrolling by dy moves the row's layout position up by dy, so lowering downY by
                // dy grows the translation by the same amount. With dy 20 the row is pushed 20 px
                // further down and stays under the finger.
                downY -= dy;
                draggedView.setTranslationY(lastY - downY);
            }
        }
    };

    public DragItemTouchHelper() {
        linePaint.setColor(Color.rgb(56, 138, 252));
        linePaint.setStrokeWidth(4f);
    }

    public void setDragHandleId(int dragHandleId) {
        this.dragHandleId = dragHandleId;
    }

    public void setOnItemMovedListener(OnItemMovedListener listener) {
        this.onItemMovedListener = listener;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // Once a drag is running, claiming every later event sends moves and the release to
        // onTouchEvent instead of letting the list scroll.
        if (e.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return draggedView != null;
        }
        View row = rv.findChildViewUnder(e.getX(), e.getY());
        if (row == null) {
            return false;
        }
        // With no handle id set (0), the whole row acts as the handle.
        View handle = dragHandleId != 0 ? row.findViewById(dragHandleId) : row;
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return false;
        }
        // The handle's rectangle in the list's coordinates.
        handle.getDrawingRect(bounds);
        // getDrawingRect gives the rectangle in the handle's own coordinates while the event is in
        // the list's, so the rectangle is shifted before the hit test.
        rv.offsetDescendantRectToMyCoords(handle, bounds);
        if (!bounds.contains((int) e.getX(), (int) e.getY())) {
            return false;
        }
        fromPosition = rv.getChildAdapterPosition(row);
        // A row with no adapter position, such as one being added or removed, cannot be dragged.
        if (fromPosition == RecyclerView.NO_POSITION) {
            return false;
        }
        draggedView = row;
        downY = lastY = e.getY();
        // Keeps any enclosing scroll container from taking the gesture away mid-drag.
        rv.getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (draggedView == null) {
            return;
        }
        lastY = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                draggedView.setTranslationY(lastY - downY);
                rv.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // The target is read before finishDrag because targetPosition uses draggedView and
                // its translation, and finishDrag resets both.
                int toPosition = targetPosition(rv);
                finishDrag(rv);
                // A drop back onto its own place, or one with no row found, reports nothing.
                if (toPosition != RecyclerView.NO_POSITION && toPosition != fromPosition && onItemMovedListener != null) {
                    onItemMovedListener.onItemMoved(fromPosition, toPosition);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture puts the row back without calling the listener.
                finishDrag(rv);
                break;
            default:
                break;
        }
    }

    private void finishDrag(RecyclerView rv) {
        draggedView.setTranslationY(0);
        draggedView = null;
        rv.invalidate();
    }

    /**
     * The adapter position of the row under the dragged row's centre, or the first or last row
     * when it is dragged past either end.
     */
    private int targetPosition(RecyclerView rv) {
        // Example: a row with top 200, height 100 and translation 150 has its centre at 200 + 150
        // + 50 = 400.
        float centerY = draggedView.getTop() + draggedView.getTranslationY() + draggedView.getHeight() / 2f;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            // The dragged row is skipped because its layout bounds still sit at its old place.
            if (child != draggedView && centerY >= child.getTop() && centerY < child.getBottom()) {
                return rv.getChildAdapterPosition(child);
            }
        }
        if (rv.getChildCount() == 0) {
            return RecyclerView.NO_POSITION;
        }
        // Above the top of the first visible row the target is that row, and below the bottom of
        // the last it is the last row. A centre that falls in a gap, or on the dragged row's old
        // place, keeps fromPosition.
        return centerY < rv.getChildAt(0).getTop() ? rv.getChildAdapterPosition(rv.getChildAt(0))
                : centerY >= rv.getChildAt(rv.getChildCount() - 1).getBottom() ? rv.getChildAdapterPosition(rv.getChildAt(rv.getChildCount() - 1))
                : fromPosition;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (draggedView == null) {
            return;
        }
        int target = targetPosition(parent);
        // The target may be off screen with no view holder, and then no line is drawn.
        RecyclerView.ViewHolder holder = parent.findViewHolderForAdapterPosition(target);
        if (holder != null && target != fromPosition) {
            // When moving down the line marks the bottom of the target row, and when moving up its
            // top, which is where the row will land.
            float y = target > fromPosition ? holder.itemView.getBottom() : holder.itemView.getTop();
            c.drawLine(0, y, parent.getWidth(), y, linePaint);
        }
    }
}
