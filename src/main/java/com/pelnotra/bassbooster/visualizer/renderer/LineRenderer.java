package com.pelnotra.bassbooster.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The waveform as a line across the middle of the view. When the FFT shows a loud beat the
 * line is drawn with the flash paint instead.
 */
public class LineRenderer extends Renderer {
    private final Paint paint;
    private final Paint flashPaint;
    private final boolean cycleColor;
    private float amplitude;

    public LineRenderer(Paint paint, Paint flashPaint, boolean cycleColor) {
        this.paint = paint;
        this.flashPaint = flashPaint;
        this.cycleColor = cycleColor;
    }

    @Override
    public void renderWaveform(Canvas canvas, byte[] waveform, Rect rect) {
        if (cycleColor) {
            cycleColor(paint);
        }
        Paint p = amplitude > 0.5f ? flashPaint : paint;
        float mid = rect.exactCenterY();
        float lastX = rect.left;
        float lastY = mid;
        for (int i = 0; i < waveform.length; i++) {
            float x = rect.left + rect.width() * i / (float) (waveform.length - 1);
            float y = mid + sample(waveform, i) * (rect.height() / 2f) / 128f;
            if (i > 0) {
                canvas.drawLine(lastX, lastY, x, y, p);
            }
            lastX = x;
            lastY = y;
        }
    }

    @Override
    public void renderFft(Canvas canvas, byte[] fft, Rect rect) {
        // The share of the loudest possible level reached by the bins, on average.
        float sum = 0;
        int bins = fft.length / 2 - 1;
        for (int i = 1; i <= bins; i++) {
            sum += magnitude(fft, i);
        }
        amplitude = bins > 0 ? sum / bins / 128f : 0f;
    }
}
