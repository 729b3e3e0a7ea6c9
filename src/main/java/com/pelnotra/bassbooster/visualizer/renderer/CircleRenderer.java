/*
 * Draws the waveform as one closed ring. Samples are spread evenly by angle round the centre, and
 * each sample moves its point nearer to or farther from the centre. The base radius is a quarter
 * of the rect's smaller side.
 */
package com.pelnotra.bassbooster.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

/**
 * The waveform bent round a circle in the middle of the view: each sample pushes the ring out or
 * in from its radius.
 */
public class CircleRenderer extends Renderer {
    private final Paint paint;
    private final boolean cycleColor;
    private final Path path = new Path();

    public CircleRenderer(Paint paint, boolean cycleColor) {
        this.paint = paint;
        // Switches the caller's own Paint to stroke style, so any other user of that Paint sees
        // the change too.
        this.paint.setStyle(Paint.Style.STROKE);
        this.cycleColor = cycleColor;
    }

    @Override
    public void renderWaveform(Canvas canvas, byte[] waveform, Rect rect) {
        if (cycleColor) {
            cycleColor(paint);
        }
        float cx = rect.exactCenterX();
        float cy = rect.exactCenterY();
        float radius = Math.min(rect.width(), rect.height()) / 4f;
        path.reset();
        for (int i = 0; i < waveform.length; i++) {
            // A sample of 128 puts the point at 1.5 times the radius, -128 at half of it, and 0 on
            // the ring.
            float r = radius * (1 + sample(waveform, i) / 128f * 0.5f);
            double angle = 2 * Math.PI * i / waveform.length;
            float x = cx + (float) Math.cos(angle) * r;
            float y = cy + (float) Math.sin(angle) * r;
            // The first sample starts the path; close then joins the last point back to it, so the
            // ring has no gap.
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
