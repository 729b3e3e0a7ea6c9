package com.fenvaro.marquee;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * The edge-lighting border: a rounded frame painted with a sweep gradient that turns while
 * running.
 */
public class MarqueeSweepGradientView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final RectF frame = new RectF();
    private SweepGradient gradient;
    private int[] colors = MarqueeCache.COLOR_SETS[0];
    private float radius;
    private float angle;
    private int speed = 5;
    private boolean running;

    public MarqueeSweepGradientView(Context context) {
        this(context, null);
    }

    public MarqueeSweepGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    /** Takes the saved settings: shown only while edge lighting is on. */
    public void applySettings() {
        MarqueeCache.load(getContext());
        float density = getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(MarqueeCache.widthDp * density);
        radius = MarqueeCache.radiusDp * density;
        speed = MarqueeCache.speed;
        colors = MarqueeCache.COLOR_SETS[MarqueeCache.colorSet];
        gradient = null;
        setVisibility(MarqueeCache.enabled ? VISIBLE : GONE);
        invalidate();
    }

    public void setRunning(boolean running) {
        this.running = running;
        invalidate();
    }

    public boolean isRunning() {
        return running;
    }

    public float getStrokeWidth() {
        return paint.getStrokeWidth();
    }

    public int[] getColors() {
        return colors;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        gradient = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) return;
        float half = paint.getStrokeWidth() / 2;
        frame.set(getPaddingLeft() + half, getPaddingTop() + half, getPaddingLeft() + w - half, getPaddingTop() + h - half);
        if (gradient == null) {
            gradient = new SweepGradient(frame.centerX(), frame.centerY(), colors, null);
        }
        matrix.setRotate(angle, frame.centerX(), frame.centerY());
        gradient.setLocalMatrix(matrix);
        paint.setShader(gradient);
        canvas.drawRoundRect(frame, radius, radius, paint);
        if (running && getVisibility() == VISIBLE) {
            angle = (angle + speed) % 360;
            postInvalidateOnAnimation();
        }
    }
}
