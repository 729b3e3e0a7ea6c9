package com.pelnotra.bassbooster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The ring behind a knob: its image is shown only over the sector from the bottom of the view
 * clockwise to the degree given (0..360), the way RotatView counts degrees, so it fills as the
 * knob turns; 360 shows the whole image.
 */
public class ArcProgressView extends AppCompatImageView {
    private float degree;
    private final Path clip = new Path();
    private final RectF oval = new RectF();

    public ArcProgressView(Context context) {
        super(context);
    }

    public ArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArcProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDegree(float degree) {
        this.degree = Math.max(0f, Math.min(360f, degree));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (degree <= 0f) {
            return;
        }
        if (degree >= 360f) {
            super.onDraw(canvas);
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The oval reaches past the corners so the sector covers the whole image.
        float r = (float) Math.hypot(cx, cy);
        oval.set(cx - r, cy - r, cx + r, cy + r);
        clip.reset();
        clip.moveTo(cx, cy);
        clip.arcTo(oval, 90f, degree);
        clip.close();
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
