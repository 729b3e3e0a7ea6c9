/*
 * Draws one outward line per sampled FFT bin, spaced round a circle whose radius is a quarter of
 * the rect's smaller side. Each line starts on the circle and grows with a log of the bin's power.
 */
package com.pelnotra.bassbooster.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Bars standing out of a circle in the middle of the view, one for every divisions-th FFT bin.
 */
public class CircleBarRenderer extends Renderer {
    private final Paint paint;
    private final int divisions;
    private final boolean cycleColor;

    public CircleBarRenderer(Paint paint, int divisions, boolean cycleColor) {
        this.paint = paint;
        this.divisions = divisions;
        this.cycleColor = cycleColor;
    }

    @Override
    public void renderFft(Canvas canvas, byte[] fft, Rect rect) {
        // Runs the colour step on the shared paint once per capture, before any bar is drawn with
        // it.
        if (cycleColor) {
            cycleColor(paint);
        }
        int bars = fft.length / divisions;
        float cx = rect.exactCenterX();
        float cy = rect.exactCenterY();
        // A bar at full level reaches twice this radius: a 400 by 300 rect gives radius 75, so
        // bars end by 150 from the centre.
        float radius = Math.min(rect.width(), rect.height()) / 4f;
        for (int i = 0; i < bars; i++) {
            // Bin 0 is skipped, so with divisions 2, bars 0 and 1 both read bin 1.
            int bin = Math.max(1, i * divisions / 2);
            if (2 * bin + 1 >= fft.length) {
                break;
            }
            float db = 10 * (float) Math.log10(1 + magnitude(fft, bin) * magnitude(fft, bin));
            float length = radius * Math.min(1f, db / 45f);
            // Angle 0 points right and, with the canvas's y axis pointing down, grows clockwise,
            // splitting the full turn evenly among the bars.
            double angle = 2 * Math.PI * i / bars;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            canvas.drawLine(cx + cos * radius, cy + sin * radius,
                    cx + cos * (radius + length), cy + sin * (radius + length), paint);
        }
    }
}
