package com.fenvaro.marquee;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * The small ring beside the edge-lighting item of the drawer, in the chosen colours while edge
 * lighting is on.
 */
public class MarqueeSmallCircleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MarqueeSmallCircleView(Context context) {
        this(context, null);
    }

    public MarqueeSmallCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    void applySettings() {
        MarqueeCache.load(getContext());
        paint.setShader(null);
        setVisibility(MarqueeCache.enabled ? VISIBLE : INVISIBLE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) return;
        paint.setStrokeWidth(size / 6);
        if (paint.getShader() == null) {
            paint.setShader(new SweepGradient(getWidth() / 2f, getHeight() / 2f,
                    MarqueeCache.COLOR_SETS[MarqueeCache.colorSet], null));
        }
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (size - paint.getStrokeWidth()) / 2, paint);
    }
}
