package com.pelnotra.bassbooster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Spectrum columns with caps that drop slowly back after each peak. The columns (cylinders) are
 * cylinderSize wide in dp with a 1/4 gap, stacked from blocks cylinderHeight dp high; the loudest
 * band reaches percentHeight of the view. It listens to one audio session's FFT while playing.
 */
public class DropVisualizerView extends View implements Visualizer.OnDataCaptureListener {
    private Visualizer visualizer;
    private int audioSession = -1;
    private int cylinderSize = 36;
    private int cylinderHeight = 1;
    private float percentHeight = 0.7f;
    private float[] levels = new float[0];
    private float[] caps = new float[0];
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint capPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public DropVisualizerView(Context context) {
        this(context, null);
    }

    public DropVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        barPaint.setColor(Color.argb(200, 56, 138, 252));
        capPaint.setColor(Color.WHITE);
    }

    public void setCylinderSize(int cylinderSize) {
        this.cylinderSize = cylinderSize;
    }

    public void setCylinderHeight(int cylinderHeight) {
        this.cylinderHeight = cylinderHeight;
    }

    public void setPercentHeight(float percentHeight) {
        this.percentHeight = percentHeight;
    }

    /**
     * Follows the given session: a new session gets a new Visualizer, and capture runs only while
     * playing.
     */
    public void setAudioSession(int sessionId, boolean playing) {
        try {
            if (visualizer == null || sessionId != audioSession) {
                release();
                visualizer = new Visualizer(sessionId);
                visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
                visualizer.setDataCaptureListener(this, Visualizer.getMaxCaptureRate() / 2, false, true);
                audioSession = sessionId;
            }
            visualizer.setEnabled(playing);
        } catch (RuntimeException e) {
            Log.w("DropVisualizerView", "Error##" + e.getMessage());
            release();
        }
    }

    public void release() {
        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }
        audioSession = -1;
    }

    @Override
    public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
    }

    @Override
    public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
        float column = cylinderSize * density;
        int count = Math.max(1, (int) (getWidth() / column));
        if (levels.length != count) {
            levels = new float[count];
            caps = new float[count];
        }
        int bins = fft.length / 2 - 1;
        for (int i = 0; i < count; i++) {
            // Low bands get more columns than high ones, as the ear hears them.
            int bin = 1 + (int) (bins * Math.pow(i / (float) count, 2));
            float mag = (float) Math.hypot(fft[2 * bin], fft[2 * bin + 1]);
            levels[i] = Math.min(1f, (float) Math.log10(1 + mag) / 2.2f);
            caps[i] = Math.max(levels[i], caps[i] - 0.02f);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float column = cylinderSize * density;
        float block = Math.max(1f, cylinderHeight * density);
        float max = getHeight() * percentHeight;
        for (int i = 0; i < levels.length; i++) {
            float left = i * column + column / 8;
            float right = left + column * 3 / 4;
            float top = getHeight() - levels[i] * max;
            // Whole blocks with a one-pixel gap between them.
            for (float y = getHeight(); y - block >= top; y -= block + 1) {
                canvas.drawRect(left, y - block, right, y, barPaint);
            }
            float capTop = getHeight() - caps[i] * max - block - 2;
            canvas.drawRect(left, capTop, right, capTop + block, capPaint);
        }
    }
}
