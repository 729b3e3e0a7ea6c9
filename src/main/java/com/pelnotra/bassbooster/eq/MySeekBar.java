/*
 * Draws and handles a SeekBar turned on its side so that it runs vertically, with the maximum at
 * the top. Measurement swaps the width and height specs before and after the superclass measures,
 * and onSizeChanged passes swapped sizes to the superclass. onDraw rotates the canvas so the stock
 * horizontal drawing lands in the tall bounds. onTouchEvent replaces the stock touch handling: it
 * maps the touch's y coordinate to progress and reports the start and stop of a drag to a
 * TrackingListener.
 */
package com.pelnotra.bassbooster.eq;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class MySeekBar extends SeekBar {

    /**
     * Set through setOnSeekBarChangeListener; while it is null, start and stop notices are
     * dropped.
     */
    private TrackingListener trackingListener;

    public MySeekBar(Context context) {
        this(context, null);
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Keeps the parent from taking over the touch while the user drags.
     */
    private void disallowParentIntercept() {
        // Disallow the parent from intercepting touch events.
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
    }

    /**
     * This is called when the user has started touching this widget.
     */
    void notifyStartTracking() {
        if (trackingListener != null) {
            trackingListener.onStartTrackingTouch(this);
        }
    }

    /**
     * This is called when the user either releases his touch or the touch is
     * interrupted.
     */
    void notifyStopTracking() {
        if (trackingListener != null) {
            trackingListener.onStopTrackingTouch(this);
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        // After the -90 degree rotation, shifting by minus the height along the rotated x axis
        // moves the track from outside the view back into its bounds.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring with swapped specs makes the superclass size a horizontal bar whose length
        // fits the vertical space, and the result is swapped back so the view reports the tall
        // shape.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        // The superclass gets the swapped size, so it lays out its track along the view's height.
        super.onSizeChanged(h, w, oldW, oldH);
    }

    private void setProgressFromTouch(MotionEvent event) {
        // Because the bar is vertical, the height is the track length, and the top and bottom
        // padding bound the usable span.
        int width = getHeight();
        final int available = width - getPaddingBottom() - getPaddingTop();

        float scale;
        int touchY = (int) event.getY();
        // Touches below the bottom padding edge clamp to 0, touches above the top padding clamp to
        // full, and anything between is scaled by its distance from the bottom edge. For example,
        // height 200 with padding 10 at each end gives available 180; touchY 100 gives (190 - 100)
        // / 180 = 0.5, so max 100 yields progress 50.
        if (touchY > width - getPaddingBottom()) {
            scale = 0.f;
        } else if (touchY < getPaddingTop()) {
            scale = 1.f;
        } else {
            scale = (float) (width - getPaddingBottom() - touchY) / (float) available;
        }

        final int max = getMax();
        float progress = scale * max;

        // The float progress is truncated, not rounded.
        setProgress((int) progress);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar does not consume the event.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                notifyStartTracking();
                setProgressFromTouch(event);
                // Each progress update is followed by a pass through onSizeChanged with the
                // current size, which hands the superclass the swapped dimensions again.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;

            case MotionEvent.ACTION_MOVE:
                setProgressFromTouch(event);
                // The parent is asked not to intercept only during moves, so a scrolling parent
                // cannot take over a drag that is under way.
                disallowParentIntercept();
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;

            case MotionEvent.ACTION_UP:
                setProgressFromTouch(event);
                notifyStopTracking();
                setPressed(false);
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends tracking without changing progress.
                notifyStopTracking();
                setPressed(false);
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
        }
        // While enabled, every event is reported as consumed, including actions not listed above.
        return true;
    }

    public void setOnSeekBarChangeListener(TrackingListener l) {
        trackingListener = l;
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
    }

    public interface TrackingListener {
        void onStartTrackingTouch(MySeekBar seekBar);

        void onStopTrackingTouch(MySeekBar seekBar);
    }

}
