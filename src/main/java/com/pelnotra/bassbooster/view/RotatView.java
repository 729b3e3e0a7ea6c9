package com.pelnotra.bassbooster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A rotary knob (bass boost, virtualizer). Degrees count clockwise from the bottom of the knob;
 * it turns from the start angle set by setArc to 360 minus it, so arc (= sweepArc) is the span.
 * Turning it by touch calls onChange(degree, share of the span 0..1), and lifting the finger
 * onStopTouch.
 */
public class RotatView extends View {

    public interface OnChangeListener {
        void onChange(float degree, float deltaDegree);

        void onStopTouch(RotatView rotatView);
    }

    /** The knob's span in degrees. */
    public float arc = 300f;
    private float startArc = 30f;
    private float degree = 30f;
    private OnChangeListener onChangeListener;
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RotatView(Context context) {
        this(context, null);
    }

    public RotatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        knobPaint.setColor(Color.rgb(60, 64, 72));
        markPaint.setColor(Color.rgb(56, 138, 252));
        markPaint.setStrokeWidth(6f);
        markPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.onChangeListener = listener;
    }

    /** Sets the start angle; the knob stops at the same angle short of a full turn. */
    public void setArc(int start) {
        startArc = start;
        arc = 360f - 2 * start;
        setDegree(degree);
    }

    public void setDegree(float degree) {
        this.degree = Math.max(startArc, Math.min(startArc + arc, degree));
        invalidate();
    }

    /** The knob's position as a share of its span, 0 at the start and 1 at the end. */
    public float getDeta_degree() {
        return arc > 0 ? (degree - startArc) / arc : 0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy) * 0.8f;
        canvas.drawCircle(cx, cy, r, knobPaint);
        // Degree 0 points down; the angle grows clockwise.
        double a = Math.toRadians(degree + 90);
        canvas.drawLine(cx + (float) Math.cos(a) * r * 0.5f, cy + (float) Math.sin(a) * r * 0.5f,
                cx + (float) Math.cos(a) * r * 0.9f, cy + (float) Math.sin(a) * r * 0.9f, markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                double touch = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f)) - 90;
                setDegree((float) ((touch + 720) % 360));
                if (onChangeListener != null) {
                    onChangeListener.onChange(degree, getDeta_degree());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (onChangeListener != null) {
                    onChangeListener.onStopTouch(this);
                }
                return true;
            default:
                return true;
        }
    }
}
