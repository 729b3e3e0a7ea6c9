/*
 * Shows a drawable that can be pinch-zoomed, double-tap-zoomed and dragged, all by composing
 * changes onto one matrix, drawMatrix, displayed through the MATRIX scale type. The first layout
 * that has a drawable centres the image, shrinks it to fit, and takes that scale as the lower zoom
 * bound; the upper bound is 4. Touches go to the double-tap detector, then the pinch detector,
 * then the drag code. After each change, the image is shifted back against the view edges or
 * centred.
 */
package com.fenvaro.musicwidgetlib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class ZoomImageView extends AppCompatImageView implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Lower zoom bound; it is 1 until onGlobalLayout sets it to the fit scale, and it stays 1 if
     * the image already fits.
     */
    private float minScale = 1f;
    /**
     * Pointer count of the previous event; when it changes, the drag reference point is reset, so
     * adding or lifting a finger does not make the image jump.
     */
    private int lastPointerCount;
    private boolean dragging;
    private float lastFocusX, lastFocusY;
    /**
     * Stays true until a layout finds a drawable, so the initial fit runs once.
     */
    private boolean needsFit = true;
    private final float[] matrixValues = new float[9];
    private ScaleGestureDetector scaleDetector = null;
    /**
     * Every zoom and pan is post-composed onto this matrix and then pushed with setImageMatrix.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Set when a double-tap zoom is posted and cleared by its last frame; double taps are ignored
     * in between.
     */
    private boolean animating;
    private int touchSlop;
    /**
     * Written by onTouch before each drag step and read by clampTranslation, which skips the edge
     * clamp on an axis where the image is smaller than the view.
     */
    private boolean allowVerticalTranslate = true;
    private boolean allowHorizontalTranslate = true;
    private GestureDetector gestureDetector;

    /**
     * 双击缩放的动画
     */
    private class ZoomAnimator implements Runnable {
        private float scaleStep;
        private float targetScale;
        private float focusX;
        private float focusY;


        public ZoomAnimator(float targetScale, float focusX, float focusY) {
            this.targetScale = targetScale;
            this.focusX = focusX;
            this.focusY = focusY;

            if (getScale() < targetScale) {
                //放大
                scaleStep = 1.07f;
            } else {
                scaleStep = 0.93f;
            }
        }

        /**
         * Scales by scaleStep about the tap point every 16 ms frame until the target is reached or
         * passed, then scales by target/current to land on it exactly. For example, going from 1
         * to 2: 1.07 to the 10th power is about 1.967 and to the 11th about 2.105, so after 11
         * frames the last step is about 0.95.
         */
        @Override
        public void run() {
            drawMatrix.postScale(scaleStep, scaleStep, focusX, focusY);
            keepInBounds();
            setImageMatrix(drawMatrix);

            float currentScale = getScale();

            //判断是否需要继续动画
            if ((scaleStep > 1f && currentScale < targetScale) ||
                    (scaleStep < 1f && targetScale < currentScale)) {

                postDelayed(this, 16);
            } else {
                float scale = targetScale / currentScale;
                drawMatrix.postScale(scale, scale, focusX, focusY);
                keepInBounds();
                setImageMatrix(drawMatrix);
                animating = false;
            }
        }
    }

    //下面的部分是等比缩放的操作
    @Override
    @SuppressLint("NewApi")
    public boolean onScale(ScaleGestureDetector detector) {
        float currentScale = getScale();
        float scaleFactor = detector.getScaleFactor();

        if (getDrawable() == null) return true;

        // Zooms only if the pinch can still move inside [minScale, 4]; a factor that would
        // overshoot is cut so the result lands on the bound. At scale 3.5, a factor of 1.3 would
        // give 4.55, so it becomes 4/3.5, about 1.143.
        if ((currentScale < 4f && scaleFactor > 1f) || (currentScale > minScale && scaleFactor < 1f)) {
            if (scaleFactor * currentScale < minScale) {
                scaleFactor = minScale / currentScale;
            }
            if (scaleFactor * currentScale > 4f) {
                scaleFactor = 4f / currentScale;
            }
            drawMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());

            keepInBounds();

            setImageMatrix(drawMatrix);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }


    /**
     * 获取Matrix中的值，是放缩倍数
     **/
    public final float getScale() {
        // Reading X alone is enough because drawMatrix only ever receives equal X and Y scales
        // plus translations.
        drawMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * 用作矩阵的转换操作
     * onAttachedToWindow、onDetachedFromWindow便于资源的释放和分配
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    /**
     * Picks the fit scale: the width ratio if only the width overflows, the height ratio if only
     * the height does, the smaller ratio if both do, and otherwise 1. For example, a 2160x1000
     * image in a 1080x1920 view gets 0.5; translating by (-540, 460) and then scaling about (540,
     * 960) maps it to 0..1080 across and 710..1210 down.
     */
    @Override
    public void onGlobalLayout() {
        //调整位置
        if (needsFit) {
            Drawable d = getDrawable();
            if (d == null) {
                // needsFit stays true, so the fit is retried on a later layout.
                return;
            }
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            int drawableWidth = d.getIntrinsicWidth();
            int drawableHeight = d.getIntrinsicHeight();
            float scale = 1f;

            if (drawableWidth > viewWidth && drawableHeight <= viewHeight) {
                scale = viewWidth * 1.0f / drawableWidth;
            }
            if (drawableHeight > viewHeight && drawableWidth <= viewWidth) {
                scale = viewHeight * 1.0f / drawableHeight;
            }

            //如果都超出部分都判断超出比例比较大的那个
            if (drawableWidth > viewWidth && drawableHeight > viewHeight) {
                scale = Math.min(viewWidth * 1.0f / drawableWidth, viewHeight * 1.0f / drawableHeight);
            }

            minScale = scale;

            //图片移动到屏幕中心
            drawMatrix.postTranslate((viewWidth - drawableWidth) / 2, (viewHeight - drawableHeight) / 2);
            drawMatrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
            setImageMatrix(drawMatrix);
            needsFit = false;
        }
    }

    /**
     * On an axis where the image covers the view, removes a gap at either edge; on an axis where
     * it is smaller, centres it instead. For example, a 600-wide image spanning 300..900 in a
     * 1080-wide view moves by 540 - 900 + 300 = -60, to 240..840.
     */
    private void keepInBounds() {
        float rightAdjust = 0;
        float bottomAdjust = 0;

        RectF rect = getMatrixRectF();

        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // 如果缩放后图片的宽度大于控件的宽度，则在移动时，图片的边角在叫小于或者大于的情况下自动复位到
        //控件的边角位置
        if (rect.width() >= viewWidth) {
            if (rect.left > 0) {
                rightAdjust = -rect.left;
            }
            if (rect.right < viewWidth) {
                rightAdjust = viewWidth - rect.right;
            }
        }

        if (rect.height() >= viewHeight) {
            if (rect.top > 0) {
                bottomAdjust = -rect.top;
            }
            if (rect.bottom < viewHeight) {
                bottomAdjust = viewHeight - rect.bottom;
            }
        }

        //如果缩放后图片的宽度小于控件的宽度，则在移动时，图片往控件的中心靠齐
        if (rect.width() < viewWidth) {
            rightAdjust = viewWidth * 0.5f - rect.right + 0.5f * rect.width();
        }
        if (rect.height() < viewHeight) {
            bottomAdjust = viewHeight * 0.5f - rect.bottom + 0.5f * rect.height();
        }

        drawMatrix.postTranslate(rightAdjust, bottomAdjust);
    }

    /**
     * Consumes every event. A recognised double tap ends processing; otherwise the pinch detector
     * sees the event, and the drag code pans by the movement of the average pointer position.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //gestureDetector检测双击事件
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        //scaleDetector检测双指缩放
        scaleDetector.onTouchEvent(event);

        //下面的部分是检测用户单指拖拽图片的移动事件
        //即使在移动图片，也要考虑到图片是否有图片有缩放的情况
        //这样在放大了后才可以移动图片
        float x = 0, y = 0;
        int pointerCount = event.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }

        x = x / pointerCount;
        y = y / pointerCount;

        // A changed finger count moves the average point, so the reference is reset and the slop
        // must be passed again.
        if (pointerCount != lastPointerCount) {
            dragging = false;
            lastFocusX = x;
            lastFocusY = y;
        }
        lastPointerCount = pointerCount;

        RectF rectF = getMatrixRectF();

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastPointerCount = 0;
                break;
            case MotionEvent.ACTION_DOWN:
                // While the image overflows the view, the parent is told not to intercept, so a
                // parent pager does not take the drag.
                if (rectF.width() > getWidth() || rectF.height() > getHeight()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (rectF.width() > getWidth() || rectF.height() > getHeight()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                float dx = x - lastFocusX;
                float dy = y - lastFocusY;

                if (!dragging) {
                    dragging = isBeyondSlop(dx, dy);
                }

                if (dragging && getDrawable() != null) {
                    allowVerticalTranslate = allowHorizontalTranslate = true;
                    // Panning is blocked on any axis where the image is smaller than the view.
                    if (rectF.width() < getWidth()) {
                        allowHorizontalTranslate = false;
                        dx = 0;
                    }
                    if (rectF.height() < getHeight()) {
                        allowVerticalTranslate = false;
                        dy = 0;
                    }

                    drawMatrix.postTranslate(dx, dy);

                    //确保图片不能够超出屏幕外面
                    clampTranslation();

                    setImageMatrix(drawMatrix);
                }

                lastFocusX = x;
                lastFocusY = y;
                break;
        }

        return true;
    }

    /**
     * Applies the same edge rule as keepInBounds, but only on the axes allowed for panning and
     * without centring. When both edges of an axis show gaps, the bottom or right check runs last
     * and wins.
     */
    private void clampTranslation() {
        float rightAdjust = 0;
        float bottomAdjust = 0;

        RectF rect = getMatrixRectF();
        //获取控件的长与宽
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        //当图片离开控件时，position检测
        if (rect.top > 0 && allowVerticalTranslate) {
            bottomAdjust = -rect.top;
        }
        if (rect.bottom < viewHeight && allowVerticalTranslate) {
            bottomAdjust = viewHeight - rect.bottom;
        }
        if (rect.left > 0 && allowHorizontalTranslate) {
            rightAdjust = -rect.left;
        }
        if (rect.right < viewWidth && allowHorizontalTranslate) {
            rightAdjust = viewWidth - rect.right;
        }
        drawMatrix.postTranslate(rightAdjust, bottomAdjust);
    }

    /**
     * Compares straight-line distance against the scaled touch slop; for example, dx 6 and dy 8
     * give 10.
     */
    private boolean isBeyondSlop(float dx, float dy) {
        return Math.sqrt(dx * dx + dy * dy) >= touchSlop;
    }

    /**
     * Maps the drawable's intrinsic bounds through drawMatrix to get the image's place in view
     * coordinates. With no drawable the rectangle stays empty, so width and height read 0.
     */
    private RectF getMatrixRectF() {
        Matrix matrix = drawMatrix;
        RectF rectF = new RectF();
        Drawable d = getDrawable();
        if (d != null) {
            rectF.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rectF);
        }
        return rectF;
    }

    public ZoomImageView(Context context) {
        this(context, null);
    }

    /**
     * The MATRIX scale type is required for setImageMatrix to take effect; the view also acts as
     * its own touch listener.
     */
    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //设置矩阵方式
        super.setScaleType(ImageView.ScaleType.MATRIX);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (animating) {
                    return true;
                }

                float focusX = e.getX();
                float focusY = e.getY();

                // Double taps cycle the zoom: below 2 goes to 2, from 2 up to 4 goes to 4, and at
                // 4 or more it returns to minScale. Each animation starts one 16 ms frame later.
                if (getScale() < 2.0f) {
                    postDelayed(new ZoomAnimator(2.0f, focusX, focusY), 16);
                    animating = true;
                } else if (getScale() >= 2.0f && getScale() < 4.0f) {
                    postDelayed(new ZoomAnimator(4.0f, focusX, focusY), 16);
                    animating = true;
                } else {
                    postDelayed(new ZoomAnimator(minScale, focusX, focusY), 16);
                    animating = true;
                }
                return true;
            }
        });

        scaleDetector = new ScaleGestureDetector(context,this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOnTouchListener(this);
    }

}
