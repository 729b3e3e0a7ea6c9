/*
 * A LinearLayout placed as its own window that paints a translucent strip and turns touch moves
 * into one of two gestures: dragging its window vertically, or an edge slide reported to an
 * EdgeSlidingListener. setWindowParams must be called before touch input, since move and release
 * use the stored WindowManager and layout params. lastY carries the window's y from one gesture to
 * the next, and landscape turns both gestures off.
 */
package com.fenvaro.musiclib.slide;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

import app.res.ColorIds;

public class SlideView extends LinearLayout {

    private float downX;
    private float downY;
    private int touchSlop;
    private boolean isDragging;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private Rect edgeRect;
    private Paint paint;

    private long touchDownTime;

    /**
     * True once openRight has fired in the current gesture, so it fires at most once per gesture;
     * it also blocks the hold-to-drag branch.
     */
    private boolean openedRight;
    private EdgeSlidingListener edgeListener;
    /**
     * Window y saved at each release and added into the move position, so a new drag starts from
     * where the last one left the window.
     */
    private int lastY = 0;
    private Vibrator vibrator;
    private Context context;

    private boolean slideEnabled;

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        edgeRect = new Rect();

        this.edgeListener = null;
        this.touchDownTime = 0;
        this.openedRight = false;

        slideEnabled = true;
        this.context = context;
        // LinearLayout skips onDraw by default; without this call the edge strip would never be
        // painted.
        setWillNotDraw(false);

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAlpha(100);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void setWindowParams(WindowManager.LayoutParams layoutParams, WindowManager windowManager) {
        this.layoutParams = layoutParams;
        this.windowManager = windowManager;
    }

    public void setEdgeRect(int l, int t, int r, int b) {
        // Only r, t and b are used. The strip covers the right third of the width, computed with
        // integer division, so r = 100 gives a strip from x 66 to 100.
        edgeRect.set(r * 2 / 3, t, r, b);
        invalidate();
    }

    /**
     * 根据横竖屏切换更改UI样式
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait restores the white strip at alpha 100 and re-enables gestures; landscape
        // disables them and makes the strip transparent through setColor.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            paint.setColor(getResources().getColor(ColorIds.white));
            paint.setAlpha(100);
            invalidate();
            slideEnabled = true;
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            slideEnabled = false;
            setColor(getResources().getColor(ColorIds.transparent));
        }
    }

    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight() {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, statusBarHeight = 0;
        // Reads the hidden dimension id by reflection. If any step throws, the stack trace is
        // printed and 0 is returned, so positions then use raw screen y.
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = (Integer) field.get(obj);
            statusBarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(edgeRect, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                // Stored without the status bar height, so it is in the same space as the y passed
                // to updateWindowPosition.
                downY = event.getRawY() - getStatusBarHeight();

                setColor(getResources().getColor(ColorIds.text_selected));

                touchDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                long now = System.currentTimeMillis();
                long duration = now - touchDownTime;

                float x = event.getRawX();
                float y = event.getRawY();
                // Distance from the finger to the display's right edge. On a 1080 px display, x
                // 990 gives 90 and passes the 80 test below, while x 1000 gives 80 and does not.
                float dx = windowManager.getDefaultDisplay().getWidth() - x;

                if (slideEnabled) {
                    // Branch order matters. A hold over 800 ms wins unless an edge slide already
                    // opened; next comes the edge slide; otherwise the window follows only while
                    // horizontal travel from the down point stays under the touch slop.
                    if (duration > 800 && !openedRight) {
                        isDragging = true;
                        updateWindowPosition(event.getRawX(), event.getRawY() - getStatusBarHeight() + lastY);
                    } else if (dx > 80 && !isDragging) {
                        if (this.edgeListener != null && !openedRight) {
                            this.edgeListener.openRight();
                            openedRight = true;
                        }
                        if (this.edgeListener != null) {
                            this.edgeListener.moveX(event.getRawX() - downX);
                        }
                    } else {
                        if (Math.abs(x - downX) < touchSlop) {
                            updateWindowPosition(event.getRawX(), event.getRawY() - getStatusBarHeight() + lastY);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                isDragging = false;
                openedRight = false;

                paint.setColor(getResources().getColor(ColorIds.white));
                paint.setAlpha(100);
                invalidate();
                lastY = layoutParams.y;
                if (this.edgeListener != null && slideEnabled) {
                    this.edgeListener.slideUp(event.getRawX());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                openedRight = false;

                paint.setColor(getResources().getColor(ColorIds.white));
                paint.setAlpha(100);
                invalidate();
                if (this.edgeListener != null) {
                    this.edgeListener.cancel(this, false);
                }
                vibrator.cancel();
                break;
            default:
                break;
        }
        // The result comes from LinearLayout, so whether later move and up events reach this view
        // depends on the parent class consuming the down, for example when the view is clickable.
        return super.onTouchEvent(event);
    }

    private void updateWindowPosition(float rawX, float rawY) {
        layoutParams.gravity = Gravity.LEFT;
        layoutParams.x = windowManager.getDefaultDisplay().getWidth();
        // Only y follows the finger. With lastY = 200, a down at raw y 500 and a move to 560, the
        // status bar terms cancel and y becomes 200 + 560 - 500 = 260.
        layoutParams.y = (int) (rawY - downY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    public void setColor(int bg) {
        paint.setColor(bg);
        invalidate();
    }

    public void setOnEdgeSlidingListener(EdgeSlidingListener l) {
        this.edgeListener = l;
    }

    /**
     * Within a gesture, this view calls openRight once, moveX on each edge move, then slideUp on
     * release or cancel with false.
     */
    public interface EdgeSlidingListener {

        public void openRight();

        public void moveX(float x);

        public void slideUp(float x);

        public void cancel(View v, boolean result);
    }
}
