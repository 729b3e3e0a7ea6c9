/*
 * A LinearLayout that takes over mostly vertical drags from its children and reports them through
 * FloatEventCallback as start, move and end, plus a tap for a touch that barely moved.
 * onInterceptTouchEvent and onTouchEvent share downX and downY, so offsets after an intercept
 * still count from the original down point.
 */
package com.fenvaro.musiclib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class LyricsLinearLayout extends LinearLayout {

    //callback handler
    private FloatEventCallback callback;

    private float downX = 0f;
    private float downY = 0f;

    private boolean isDragging = false;

    private int touchSlop;

    public LyricsLinearLayout(Context context) {
        super(context);
        initTouchSlop(context);
    }

    public LyricsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop(context);
    }

    private void initTouchSlop(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        float x = ev.getRawX();
        float y = ev.getRawY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                final int moveX = (int) (downX - x);
                final int moveY = (int) (downY - y);
                // Intercepts only when horizontal travel is under the slop and vertical travel is
                // beyond it, so sideways swipes stay with the children.
                if (Math.abs(moveX) < touchSlop && Math.abs(moveY) > touchSlop) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getRawX();
        float y = event.getRawY();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                {
                final int moveX = (int) (downX - x);
                final int moveY = (int) (downY - y);

                // Before a drag starts, moves that are too sideways or too short are consumed
                // without any callback.
                if (!isDragging && (Math.abs(moveX) >= touchSlop || Math.abs(moveY) <= touchSlop)) {
                    return true;
                }

                if (!isDragging) {
                    if (this.callback != null) {
                        this.callback.onDragStart();
                    }
                }

                isDragging = true;
                    //ignore X offset
                    if (this.callback != null) {
                        // moveY is downY minus the current y, so it is positive when the finger
                        // goes up: a down at y 800 and a move to 760 reports 40.
                        this.callback.move(moveY);
                    }
                }
                return true;

            case MotionEvent.ACTION_UP:
                final int upoffsetX = (int) (downX - x);
                final int upoffsetY = (int) (downY - y);

                //trigger onTap event
                if (!isDragging && Math.abs(upoffsetX) < touchSlop && Math.abs(upoffsetY) < touchSlop) {
                    // A tap needs no drag in this gesture and both offsets under the slop.
                    if (this.callback != null) {
                        this.callback.onTap();
                    }
                }

                //to handle the last frame lose
                if (isDragging) {
                    // Sends the release position once more so the last move before the up is not
                    // lost.
                    if (this.callback != null) {
                        this.callback.move(upoffsetY);
                    }
                }
                // falls through: every other action ends the drag as well
            default:
                // Runs on up, cancel and any other unlisted action, so onDragEnd fires even when
                // no drag began, such as after a tap.
                if (this.callback != null) {
                    this.callback.onDragEnd();
                }
                isDragging = false;
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    public void setFloatEventCallBack(FloatEventCallback callback) {
        this.callback = callback;
    }

    public interface FloatEventCallback {

        public void onDragStart();

        public void move(int y);

        public void onDragEnd();

        public void onTap();
    }
}
