/*
 * A custom-drawn vertical slider. A level is set directly or by animation, onDraw maps it to a
 * knob height, and touches turn the finger height back into a level and a percent for the
 * listener. The level range is 15 in ten-band mode or 1500 otherwise, and it is looked up on every
 * draw and touch. Callers must therefore pass levels in the units of the active mode.
 */
package com.fenvaro.eqcompatlib.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.util.EqualizerUtils;

/**
 * Vertical band slider of the equalizer panel. It shows a band level ("degrees", -1500..1500 in
 * five-band mode, -15..15 in ten-band mode) and reports a drag as a position in percent
 * (0 bottom .. 100 top).
 */
public class MyEQSeekBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint levelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnProgressListener listener;
    private ValueAnimator animator;
    private String bottomText = "";
    private boolean enable = true;
    /**
     * The level is kept as a float so the animator can pass through in-between values; onDraw
     * turns it into a height.
     */
    private float degrees;

    public interface OnProgressListener {
        void onProgress(int progress, float position);
    }

    public MyEQSeekBar(Context context) {
        this(context, null);
    }

    public MyEQSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        levelPaint.setStrokeWidth(4 * density);
        levelPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
    }

    private int maxLevel() {
        return EqualizerUtils.isTenBand() ? 15 : 1500;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Any running animation is cancelled first; otherwise its next update would overwrite the
     * level just set.
     */
    public void setCurrentDegrees(int level) {
        if (animator != null) {
            animator.cancel();
        }
        degrees = level;
        invalidate();
    }

    public void animateToDegrees(int level, boolean animate) {
        if (!animate) {
            setCurrentDegrees(level);
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        // The animation starts from the current level, which may be partway through an earlier
        // animation, so a new target carries on from where the knob is.
        animator = ValueAnimator.ofFloat(degrees, level);
        animator.setDuration(300);
        animator.addUpdateListener(a -> {
            degrees = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void setBottomText(String text) {
        bottomText = text == null ? "" : text;
        invalidate();
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        invalidate();
    }

    /**
     * The track leaves one text height free at the top and two at the bottom; the label is drawn
     * in the space below.
     */
    private float trackTop() {
        return getPaddingTop() + textPaint.getTextSize();
    }

    private float trackBottom() {
        return getHeight() - getPaddingBottom() - textPaint.getTextSize() * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        float top = trackTop();
        float bottom = trackBottom();
        // For example, in five-band mode a level of 750 gives (750 + 1500) / 3000 = 0.75, so the
        // knob sits three quarters of the way from the bottom to the top.
        float position = (degrees + maxLevel()) / (2f * maxLevel());
        float y = bottom - position * (bottom - top);
        trackPaint.setColor(Color.GRAY);
        canvas.drawLine(x, top, x, bottom, trackPaint);
        levelPaint.setColor(enable ? Color.rgb(0, 200, 255) : Color.DKGRAY);
        // The level line runs from the track's middle, which is level 0, to the knob, so it rises
        // for boosts and drops for cuts.
        canvas.drawLine(x, (top + bottom) / 2f, x, y, levelPaint);
        canvas.drawCircle(x, y, levelPaint.getStrokeWidth() * 2, levelPaint);
        canvas.drawText(bottomText, x, getHeight() - getPaddingBottom() - textPaint.getTextSize() / 2, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar doesn't consume touches, so they pass to the parent.
        if (!enable) {
            return false;
        }
        // This stops a scrolling parent, such as the band list, from taking over the drag once the
        // finger is down.
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        float top = trackTop();
        float bottom = trackBottom();
        // For example, a touch a quarter of the way up gives 25; in ten-band mode the level is
        // then round(25 / 100 * 30 - 15) = round(-7.5) = -7.
        float position = (bottom - event.getY()) / (bottom - top) * 100f;
        position = Math.max(0f, Math.min(100f, position));
        setCurrentDegrees(Math.round(position / 100f * 2 * maxLevel() - maxLevel()));
        if (listener != null) {
            // The listener gets the rounded percent and the exact percent, not the level just set;
            // it must work the level out from the position if it needs it.
            listener.onProgress(Math.round(position), position);
        }
        return true;
    }
}
