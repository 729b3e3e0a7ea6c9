/*
 * A PopupWindow that keeps an immersive full-screen look and gates its dismiss through a
 * DismissCallback. Each show path shows the window while it is not focusable, re-applies the
 * immersive flags to the content view, then makes it focusable and calls update() so the change
 * reaches the window already on screen. On API level N, the anchored show is replaced by
 * showAtLocation at a position computed from the anchor.
 */
package com.pelnotra.bassbooster.popup;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class FixedPopupWindow extends PopupWindow {

    private final boolean isNougat;
    /**
     * True only above N, not on N itself; those versions force WRAP_CONTENT height before an
     * anchored show.
     */
    private final boolean isNougatOrLater;
    private DismissCallback dismissCallback;

    public FixedPopupWindow(View contentView, int width, int height, DismissCallback dismissCallback) {
        super(contentView, width, height);
        int version = Build.VERSION.SDK_INT;
        isNougat = version == Build.VERSION_CODES.N;
        isNougatOrLater = version > Build.VERSION_CODES.N;
        this.dismissCallback = dismissCallback;
    }

    /**
     * Sets layout-stable, full-screen and sticky-immersive flags that hide the status and
     * navigation bars. A null view or an API level below 19 is skipped, and any exception is
     * printed rather than thrown.
     */
    private void setImmersiveFlags(View decorView) {
        if (decorView == null) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= 19) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void dismissWindow() {
        super.dismiss();
    }

    void reapplyImmersiveFlags(View contentView) {
        try {
            if (Build.VERSION.SDK_INT >= 19) {
                // Re-applies the flags only when the view's current visibility equals exactly
                // 0x1706; any other value, including 0, is left alone.
                boolean immersiveApplied = contentView.getSystemUiVisibility() == 0x1706;
                if (immersiveApplied) {
                    setImmersiveFlags(contentView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // With no callback, or when the callback refuses or does not force, the call does nothing
        // and the window stays shown; dismissWindow() skips these checks.
        if (dismissCallback == null) return;
        if (!dismissCallback.isDismissAllowed()) {
            return;
        }
        if (dismissCallback.isDismissForced()) {
            dismissWindow();
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        // Example: an anchor at window position (100, 400) that is 50 px tall, with xoff -20 and
        // yoff 10, gives (80, 460). The gravity argument is unused on this path, and the anchor's
        // context must be an Activity for the cast.
        if (isNougat && anchor != null) {
            int[] location = new int[2];
            anchor.getLocationInWindow(location);

            Activity activity = (Activity) anchor.getContext();

            int x = location[0] + xoff;
            int y = location[1] + anchor.getHeight() + yoff;

            setFocusable(false);
            super.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, x, y);
            reapplyImmersiveFlags(getContentView());

            setFocusable(true);
            update();
        } else {
            if (isNougatOrLater) {
                setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            }
            setFocusable(false);
            super.showAsDropDown(anchor, xoff, yoff, gravity);
            reapplyImmersiveFlags(getContentView());

            setFocusable(true);
            update();
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        setFocusable(false);
        super.showAtLocation(parent, gravity, x, y);
        reapplyImmersiveFlags(getContentView());

        setFocusable(true);
        update();
    }

}
