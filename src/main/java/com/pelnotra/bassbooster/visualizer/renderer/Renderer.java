package com.pelnotra.bassbooster.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A way of drawing audio in VisualizerView. The waveform holds unsigned 8-bit samples (128 is
 * silence); the FFT holds real/imaginary byte pairs after the DC and Nyquist bytes.
 */
public abstract class Renderer {
    private float hue;

    public void renderWaveform(Canvas canvas, byte[] waveform, Rect rect) {
    }

    public void renderFft(Canvas canvas, byte[] fft, Rect rect) {
    }

    /** Magnitude of FFT bin i (1 .. length/2 - 1), 0..~181. */
    protected static float magnitude(byte[] fft, int i) {
        return (float) Math.hypot(fft[2 * i], fft[2 * i + 1]);
    }

    /** Sample i of the waveform, -128..127 around silence. */
    protected static int sample(byte[] waveform, int i) {
        return (byte) (waveform[i] + 128);
    }

    /** Moves the paint's colour a step round the colour wheel, keeping its alpha. */
    protected void cycleColor(Paint paint) {
        hue = (hue + 2f) % 360f;
        paint.setColor(Color.HSVToColor(Color.alpha(paint.getColor()), new float[]{hue, 0.7f, 1f}));
    }
}
