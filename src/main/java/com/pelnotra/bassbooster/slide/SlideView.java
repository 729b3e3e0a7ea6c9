/*
 * A LinearLayout used as a draggable strip inside a WindowManager window, turning touch drags into
 * either window moves or edge-slide callbacks. Near the display's right edge, with sideways travel
 * under the touch slop, the window follows the finger; farther from that edge an
 * OnEdgeSlidingListener gets openRight once per gesture, then moveX deltas. The paint takes the
 * selected color on touch-down and returns to translucent white on up or cancel. Window
 * LayoutParams are read only at ACTION_DOWN, so moves rely on a down event in the same gesture.
 */
package com.pelnotra.bassbooster.slide;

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

import podmusic.player.equalizer.bassbooster.R;

public class SlideView extends LinearLayout {

    private Context context;
    /**
     * Touch-down Y minus the status bar height; moves subtract the same height, so it cancels out
     * when updatePosition takes the difference.
     */
    private float downRawY;
    private float downRawX;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private Rect bounds = new Rect();
    private Paint paint;
    /**
     * Window y saved at ACTION_UP and added on the next drag, so the window continues from where
     * it stopped.
     */
    private int lastY = 0;
    private int touchSlop;
    private OnEdgeSlidingListener edgeListener = null;
    private Vibrator vibrator;
    private boolean edgeOpened = false;

    public SlideView(Context context) {
        this(context, null);
    }

    private void updatePosition(float x, float y) {
        // Gravity LEFT makes x and y offsets from the screen's left and top; y is the drag's
        // vertical travel plus the earlier offset.
        layoutParams.gravity = Gravity.LEFT;
        layoutParams.x = (int) x;
        layoutParams.y = (int) (y - downRawY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    // Reads the hidden system dimension "status_bar_height" through reflection
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = (int) field.get(obj);
            statusBarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays 0 when the reflective lookup throws.
        return statusBarHeight;
    }

    public interface OnEdgeSlidingListener {
        void openRight();

        void moveX(float x);

        void slideUp(float x);

        void cancel(View view, boolean deleted);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a change to portrait resets the paint to translucent white.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            paint.setColor(getResources().getColor(R.color.white));
            paint.setAlpha(100);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(bounds, paint);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY() - getStatusBarHeight();
                layoutParams = (WindowManager.LayoutParams) getLayoutParams();
                setColor(getResources().getColor(R.color.text_selected));
                break;

            case MotionEvent.ACTION_MOVE:
                float currentRawX = event.getRawX();
                float currentRawY = event.getRawY();
                // On a 1080-pixel-wide display, rawX 1000 is 80 pixels from the right edge, over
                // 50, so the edge-slide branch runs; rawX 1050 is only 30 away, so the window-drag
                // branch runs instead.
                if (windowManager.getDefaultDisplay().getWidth() - currentRawX > 50) {
                    // edgeOpened limits openRight to one call per gesture until ACTION_UP or
                    // ACTION_CANCEL clears it.
                    if (edgeListener != null && !edgeOpened) {
                        edgeListener.openRight();
                        edgeOpened = true;
                    }
                    if (edgeListener != null) {
                        // Signed horizontal travel since touch-down; negative when dragging left.
                        edgeListener.moveX(event.getRawX() - downRawX);
                    }
                } else {
                    float deltaX = Math.abs(currentRawX - downRawX);
                    if (deltaX < touchSlop) {
                        float x = event.getRawX();
                        float y = event.getRawY();
                        // With lastY 300, a down at rawY 500 and a move to rawY 560, the status
                        // bar height cancels and updatePosition sets y to 560 + 300 - 500 = 360.
                        float currentY = y - getStatusBarHeight() + lastY;
                        updatePosition(x, currentY);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                edgeOpened = false;
                paint.setColor(getResources().getColor(R.color.white));
                paint.setAlpha(100);
                invalidate();
                // Remembered so the next drag starts from this window position.
                lastY = layoutParams.y;
                if (edgeListener != null) {
                    edgeListener.slideUp(event.getRawX());
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                edgeOpened = false;
                paint.setColor(getResources().getColor(R.color.white));
                paint.setAlpha(100);
                invalidate();
                if (edgeListener != null) {
                    // A cancelled gesture reports deleted as false.
                    edgeListener.cancel(this, false);
                }
                vibrator.cancel();
                break;

        }
        return super.onTouchEvent(event);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setOnEdgeSlidingListener(OnEdgeSlidingListener edgeListener) {
        this.edgeListener = edgeListener;
    }

    public SlideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // LinearLayout skips onDraw by default; without this the strip would never be painted.
        setWillNotDraw(false);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAlpha(100);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    }
}
