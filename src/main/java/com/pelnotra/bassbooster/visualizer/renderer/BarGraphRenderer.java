/*
 * Turns each FFT capture into evenly spaced straight lines whose length follows a log of the bin's
 * power, capped at the rect's height.
 */
package com.pelnotra.bassbooster.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Vertical bars, one for every divisions-th FFT bin, growing from the bottom edge, or hanging
 * from the top edge when top is true.
 */
public class BarGraphRenderer extends Renderer {
    private final int divisions;
    private final Paint paint;
    private final boolean top;

    public BarGraphRenderer(int divisions, Paint paint, boolean top) {
        this.divisions = divisions;
        this.paint = paint;
        this.top = top;
    }

    @Override
    public void renderFft(Canvas canvas, byte[] fft, Rect rect) {
        int bars = fft.length / divisions;
        for (int i = 0; i < bars; i++) {
            // Bins are stepped by divisions/2 and bin 0 is skipped; with divisions 8, bar 3 reads
            // bin 12.
            int bin = Math.max(1, i * divisions / 2);
            // Stops before any bin whose bytes 2*bin and 2*bin+1 would fall past the array's end.
            if (2 * bin + 1 >= fft.length) {
                break;
            }
            float db = 10 * (float) Math.log10(1 + magnitude(fft, bin) * magnitude(fft, bin));
            // A level of 45 fills the rect; 22.5 gives half its height.
            float height = rect.height() * Math.min(1f, db / 45f);
            // Each line sits in the middle of its slot: 4 bars over width 400 put bar 0 at left +
            // 50.
            float x = rect.left + rect.width() * (i + 0.5f) / bars;
            if (top) {
                canvas.drawLine(x, rect.top, x, rect.top + height, paint);
            } else {
                canvas.drawLine(x, rect.bottom, x, rect.bottom - height, paint);
            }
        }
    }
}
