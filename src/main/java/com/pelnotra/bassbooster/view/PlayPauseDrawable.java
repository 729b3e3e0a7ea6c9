/*
 * Draws a play or pause glyph as two four-point shapes whose corners are blended between a pause
 * layout and a play layout by a single progress value. The public setters choose the end value.
 * moveTo either jumps there or runs a ValueAnimator from the current progress, and each update
 * asks for a redraw. draw turns the blended unit-square corners into pixel coordinates within the
 * bounds.
 */
package com.pelnotra.bassbooster.view;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The play/pause button icon. setPlayState shows the play triangle (nothing playing), setPauseState
 * the two pause bars (playing); with animate true the shape morphs over 200 ms.
 */
public class PlayPauseDrawable extends Drawable {
    // Two quads in a unit square: the pause bars, and the play triangle cut in two at x 0.55.
    private static final float[][] PAUSE = {
            {0.2f, 0.15f, 0.42f, 0.15f, 0.42f, 0.85f, 0.2f, 0.85f},
            {0.58f, 0.15f, 0.8f, 0.15f, 0.8f, 0.85f, 0.58f, 0.85f}};
    /**
     * Each row holds four x,y pairs in the same corner order as the matching row of PAUSE; the
     * second play quad repeats its tip point so that a quad can form the triangle's right half.
     */
    private static final float[][] PLAY = {
            {0.25f, 0.12f, 0.55f, 0.31f, 0.55f, 0.69f, 0.25f, 0.88f},
            {0.55f, 0.31f, 0.85f, 0.5f, 0.85f, 0.5f, 0.55f, 0.69f}};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /** 0 draws pause, 1 draws play. */
    private float progress = 1f;
    private ValueAnimator animator;

    public PlayPauseDrawable() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setPlayState(boolean animate) {
        moveTo(1f, animate);
    }

    public void setPauseState(boolean animate) {
        moveTo(0f, animate);
    }

    private void moveTo(float target, boolean animate) {
        // Cancelling first stops a running morph from overwriting the new progress.
        if (animator != null) {
            animator.cancel();
        }
        if (!animate) {
            progress = target;
            invalidateSelf();
            return;
        }
        // Starting from the current progress lets a reversal in mid-morph continue from where the
        // shape stands instead of jumping.
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(200);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidateSelf();
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        path.reset();
        for (int shape = 0; shape < 2; shape++) {
            for (int i = 0; i < 8; i += 2) {
                // Example: at progress 0.5 the first corner's x is 0.2 + (0.25 - 0.2) * 0.5 =
                // 0.225, which is 22.5 px from the left in 100 px wide bounds.
                float x = b.left + b.width() * (PAUSE[shape][i] + (PLAY[shape][i] - PAUSE[shape][i]) * progress);
                float y = b.top + b.height() * (PAUSE[shape][i + 1] + (PLAY[shape][i + 1] - PAUSE[shape][i + 1]) * progress);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            // Both quads go into one path and are filled with a single drawPath call.
            path.close();
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
