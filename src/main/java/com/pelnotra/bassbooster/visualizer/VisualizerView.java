package com.pelnotra.bassbooster.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.pelnotra.bassbooster.visualizer.renderer.Renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the audio of a session through the renderers added to it. attach starts a Visualizer on
 * the session (0 is the whole output mix) that hands in the waveform and FFT about 20 times a
 * second; each capture redraws the view.
 */
public class VisualizerView extends View implements Visualizer.OnDataCaptureListener {
    private Visualizer visualizer;
    private final List<Renderer> renderers = new ArrayList<>();
    private final Rect rect = new Rect();
    private byte[] waveform;
    private byte[] fft;

    public VisualizerView(Context context) {
        super(context);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attach(int audioSession) {
        release();
        try {
            visualizer = new Visualizer(audioSession);
            visualizer.setEnabled(false);
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            visualizer.setDataCaptureListener(this, Visualizer.getMaxCaptureRate() / 2, true, true);
            visualizer.setEnabled(true);
        } catch (RuntimeException e) {
            // No permission or no audio effect on this device: the view stays blank.
            Log.w("VisualizerView", "Error##" + e.getMessage());
            visualizer = null;
        }
    }

    public void release() {
        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }
    }

    public void addRenderer(Renderer renderer) {
        if (renderer != null) {
            renderers.add(renderer);
        }
    }

    public void clearRenderers() {
        renderers.clear();
        invalidate();
    }

    @Override
    public void onWaveFormDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
        waveform = bytes;
        invalidate();
    }

    @Override
    public void onFftDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
        fft = bytes;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        for (Renderer renderer : renderers) {
            if (waveform != null) {
                renderer.renderWaveform(canvas, waveform, rect);
            }
            if (fft != null) {
                renderer.renderFft(canvas, fft, rect);
            }
        }
    }
}
