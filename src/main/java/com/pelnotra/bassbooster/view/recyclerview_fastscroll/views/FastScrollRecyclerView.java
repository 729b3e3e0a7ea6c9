package com.pelnotra.bassbooster.view.recyclerview_fastscroll.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView with a thumb on its right edge. Dragging the thumb scrolls the list to the same
 * share of its items, and while dragging a bubble shows the section name that the adapter gives
 * for that item, when the adapter is a SectionTitleProvider.
 */
public class FastScrollRecyclerView extends RecyclerView {

    /**
     * Implemented by adapters that label the fast-scroll bubble, e.g. with a title's first letter.
     */
    public interface SectionTitleProvider {
        String getSectionName(int position);
    }

    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF thumb = new RectF();
    private final float density;
    private boolean dragging;
    private String section;

    public FastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        thumbPaint.setColor(Color.argb(160, 120, 120, 120));
        bubblePaint.setColor(Color.argb(220, 56, 138, 252));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(24 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Places the thumb for the current scroll offset. Returns false when the list fits on screen
     * and needs no thumb.
     */
    private boolean layoutThumb() {
        int range = computeVerticalScrollRange();
        int extent = computeVerticalScrollExtent();
        if (range <= extent || getHeight() == 0) {
            return false;
        }
        float thumbHeight = Math.max(48 * density, getHeight() * extent / (float) range);
        float top = (getHeight() - thumbHeight) * computeVerticalScrollOffset() / (float) (range - extent);
        thumb.set(getWidth() - 6 * density, top, getWidth(), top + thumbHeight);
        return true;
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        if (!layoutThumb()) {
            return;
        }
        c.drawRoundRect(thumb, 3 * density, 3 * density, thumbPaint);
        if (dragging && section != null && !section.isEmpty()) {
            float r = 32 * density;
            float cx = getWidth() - 16 * density - r;
            float cy = Math.max(r, thumb.centerY());
            c.drawCircle(cx, cy, r, bubblePaint);
            c.drawText(section, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && layoutThumb()
                && e.getX() >= getWidth() - 24 * density && e.getY() >= thumb.top && e.getY() <= thumb.bottom) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!dragging) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                scrollToFraction(e.getY() / getHeight());
                break;
            default:
                dragging = false;
                section = null;
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Jumps to the item at the given share of the list (0 first, 1 last) and takes its section
     * name for the bubble.
     */
    private void scrollToFraction(float fraction) {
        Adapter adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int count = adapter.getItemCount();
        int position = Math.min(count - 1, Math.max(0, (int) (fraction * count)));
        scrollToPosition(position);
        section = adapter instanceof SectionTitleProvider ? ((SectionTitleProvider) adapter).getSectionName(position) : null;
    }
}
