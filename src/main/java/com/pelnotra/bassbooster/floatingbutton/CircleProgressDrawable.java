/*
 * Renders a square bitmap as a circular image inside a ring that shows progress, and can spin the
 * image. Each constructor sets up paints first, then gets a bitmap (copying a Drawable into one
 * when needed) and builds a shader whose bitmap size fixes the drawable's size and stroke width.
 * draw() shrinks the image into a circle, then paints a red progress arc from twelve o'clock and a
 * white track for the rest. ProgressHandler on the main looper adds one degree of rotation every
 * 25 ms while spinning is on, invalidating each time.
 */
package com.pelnotra.bassbooster.floatingbutton;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelnotra.bassbooster.utils.LogUtils;

//Lớp vẽ button circle nổi
public class CircleProgressDrawable extends Drawable {
    private Bitmap bitmap;
    private Paint bitmapPaint;
    private Paint progressPaint;
    private Paint trackPaint;
    private Paint shadowPaint;
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_4444;
    /**
     * Side of the square drawing area in pixels, the smaller bitmap dimension set in setupShader;
     * draw() and the intrinsic size use it rather than the bounds.
     */
    private int size;
    /**
     * Ring thickness as a percentage of size; with the default 3 and a 150 px bitmap the stroke is
     * 4.5 px.
     */
    private int borderWidthPercent;
    /**
     * Arc sweep in degrees, 0 to 360, converted from a 0 to 100 percentage by setProgress.
     */
    private float progress;
    private int progressColor;

    private boolean hasBorder;
    private RectF arcBounds;
    private ProgressHandler handler;
    /**
     * Degrees applied around the bounds' center in draw(); the spin loop keeps it between 0 and
     * 360.
     */
    private float rotation;

    /**
     * Constructor
     * @param image Image drawn inside the circle.
     */
    public CircleProgressDrawable(Drawable image) {
        // Paints must exist before loadBitmap, because setupShader sets their stroke width.
        initPaints();

        loadBitmap(image);
    }

    /**
     * Constructor
     * @param image Image drawn inside the circle.
     * @param hasBorder Whether a white circle is drawn behind the image.
     */
    public CircleProgressDrawable(Drawable image, boolean hasBorder) {
        this.hasBorder = hasBorder;

        initPaints();

        loadBitmap(image);
    }

    /**
     * Constructor
     * @param bitmap Bitmap drawn inside the circle.
     */
    public CircleProgressDrawable(Bitmap bitmap) {
        initPaints();

        this.bitmap = bitmap;
        // The bitmap is used as given, without the 150 px upscaling that Drawable input gets.
        setupShader();
    }

    /**
     * Set up the shader to display the inner image as a rounded image.
     */
    private void setupShader() {
        // CLAMP repeats the edge pixels, so any part of the circle beyond the bitmap shows the
        // edge color instead of a tiled copy.
        BitmapShader bitmapShader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setShader(bitmapShader);

        // For a 200x150 bitmap size is 150, so the circle covers only the top-left 150x150 square
        // of it.
        this.size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        float strokeWidth = size * borderWidthPercent / 100F;
        progressPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStrokeWidth(strokeWidth);
    }
    private void loadBitmap(Drawable mCircle) {
        if (mCircle instanceof BitmapDrawable) {
            this.bitmap = ((BitmapDrawable) mCircle).getBitmap();
        }
        try {
            if (mCircle instanceof ColorDrawable) {
                // A ColorDrawable gets a tiny 2x2 bitmap, which is scaled up below and then filled
                // by drawing the color into it.
                this.bitmap = Bitmap.createBitmap(2, 2, bitmapConfig);
            } else {
                // Bitmap.createBitmap throws when the intrinsic width or height is zero or
                // negative, which sends this case to the catch block.
                this.bitmap = Bitmap.createBitmap(mCircle.getIntrinsicWidth(),
                        mCircle.getIntrinsicHeight(), bitmapConfig);
            }
        }catch (Throwable e){
            LogUtils.d("","Error##"+e.getMessage());
            // Without an intrinsic size the drawable is rendered like a ColorDrawable.
            this.bitmap = Bitmap.createBitmap(2, 2, bitmapConfig);
        }

        // Narrow bitmaps are stretched to 150x150, e.g. the 2x2 fallback by a factor of 75, so a
        // tiny source still yields a 150 px circle.
        if (bitmap.getWidth() < 150) {
            bitmap = scaleBitmap(bitmap, 150, 150);
        }
        if (bitmap != null){
            Canvas canvas = new Canvas(bitmap);
            // The drawable is stretched to the whole bitmap and painted into it; this also changes
            // the passed drawable's bounds.
            mCircle.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            mCircle.draw(canvas);
        }
        setupShader();
    }

    /**
     * Resets percent, progress and color to defaults and creates the handler, arc rectangle and
     * the three paints; the track ends up white, as does the paint behind the image.
     */
    private void initPaints() {
        borderWidthPercent = 3;
        progress = 0;
        progressColor = Color.RED;

        handler = new ProgressHandler(Looper.getMainLooper());
        arcBounds = new RectF();

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);

        trackPaint = new Paint();
        trackPaint.setColor(progressColor);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(Color.WHITE);

        shadowPaint = new Paint();
        shadowPaint.setColor(Color.WHITE);
    }
    /**
     * Scales by separate x and y factors, so aspect ratio is not kept: 300x100 to 150x150 uses 0.5
     * and 1.5. If creation fails the source bitmap is returned unchanged.
     */
    public static Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth, int newHeight) {
        int width = bitmapToScale.getWidth();
        int height = bitmapToScale.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(((float) newWidth) / width, ((float) newHeight) / height);
        try {
            return Bitmap.createBitmap(bitmapToScale, 0, 0, width, height, matrix, true);
        } catch (Throwable e) {
            LogUtils.d("","Error##"+e.getMessage());
            return bitmapToScale;
        }
    }
    @Override
    public void draw(Canvas canvas) {
        // Example with size 150 and 3 percent: stroke 4.5, offset 2.25, scale factor 1 - 9/150 =
        // 0.94.
        float adaptiveStrokeWidth = (size * borderWidthPercent / 100f);
        float adaptiveOffset = adaptiveStrokeWidth / 2f;
        canvas.save();

        // Only the image is rotated, because restore() runs before the arcs are drawn, so the ring
        // stays still while spinning.
        canvas.rotate(rotation, getBounds().centerX(), getBounds().centerY());

        // Shrinking the image by twice the stroke width keeps it inside the ring rather than under
        // it.
        float scaleFactor = (1 - (2 * adaptiveStrokeWidth / size));
        canvas.scale(scaleFactor, scaleFactor, size / 2f, size / 2f);
        // With a border, a white disc 2 px larger is drawn first, leaving a thin white rim around
        // the image.
        if (hasBorder)
            canvas.drawCircle(size / 2, size / 2, size / 2 + 2, shadowPaint);
        canvas.drawCircle(size / 2, size / 2, size / 2, bitmapPaint);
        canvas.restore();

        // Insetting by half the stroke keeps the whole stroke inside the size square.
        arcBounds.set(adaptiveOffset,
                adaptiveOffset,
                size - adaptiveOffset,
                size - adaptiveOffset);
        // The progress arc starts at -90 degrees (top) and sweeps clockwise, and the track covers
        // the rest: a sweep of 90 draws red from 12 to 3 o'clock and white from 3 back to 12.
        canvas.drawArc(arcBounds, -90, progress, false, progressPaint);
        canvas.drawArc(arcBounds, -90 + progress, 360f - progress, false, trackPaint);
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Alpha and color filter affect only the image; the ring paints keep their own settings.
     */
    @Override
    public void setAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bitmapPaint.setColorFilter(colorFilter);
    }

    /**
     * Clearing pending messages first keeps repeated setSpinning(true) calls from starting several
     * loops that would each add a degree per tick.
     */
    public void setSpinning(boolean spinning) {
        handler.removeMessages(0);

        if (spinning) {
            handler.sendEmptyMessage(0);
        }
    }

    public void setProgress(float progress) {
        // Out-of-range values are ignored and the previous arc stays; 25 becomes a 90 degree
        // sweep.
        if (progress < 0 || progress > 100)
            return;

        this.progress = 360f * progress / 100;
        invalidateSelf();
    }

    public void setProgressColor(int color) {
        this.progressColor = color;
        progressPaint.setColor(color);
        invalidateSelf();
    }

    public void setBorderWidthPercent(int borderWidthPercent) {
        this.borderWidthPercent = borderWidthPercent;

        // Stroke widths derive from size, so they are recomputed only once a bitmap has set it;
        // otherwise setupShader applies the percent later.
        if (size > 0) {
            float strokeWidth = size * borderWidthPercent / 100F;
            progressPaint.setStrokeWidth(strokeWidth);
            trackPaint.setStrokeWidth(strokeWidth);
        }

        invalidateSelf();
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        invalidateSelf();
    }

    /**
     * Runs on the main looper, so rotation changes and invalidation happen on the UI thread.
     */
    private class ProgressHandler extends Handler {
        ProgressHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (0x00 == msg.what) {
                rotation += 1;
                // Reset once it passes 360, so one full cycle takes 361 ticks of 25 ms, about 9
                // seconds.
                if (rotation > 360) {
                    rotation = 0;
                }

                // Each tick reposts itself 25 ms later; only setSpinning(false), which removes
                // message 0, stops the loop.
                setRotation(rotation);

                // loop again
                handler.sendEmptyMessageDelayed(0, 25);
            }

            super.handleMessage(msg);
        }
    }
}
