/*
 * Wraps a WindowManager and one full-screen overlay LayoutParams so a view can be shown as a
 * system overlay window and later removed. Adding and removing check the view's parent first, so
 * adding an attached view or removing a detached one does nothing.
 */
package com.pelnotra.bassbooster.slide;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.pelnotra.bassbooster.utils.LogUtils;

public class FloatingViewManager {

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    public FloatingViewManager(int x, int y, Context context) {
        layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Android O and later require TYPE_APPLICATION_OVERLAY; earlier releases use
        // TYPE_SYSTEM_ALERT for the same overlay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the window's area go to the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.gravity = Gravity.RIGHT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    public int getWidth2() {
        if (windowManager != null) {
            return windowManager.getDefaultDisplay().getWidth();
        } else
            return 0;
    }

    public void removeFromWindow(View v) {
        if (isAttached() && v.getParent() != null) {
            windowManager.removeView(v);
        }
    }

    /**
     * True once a WindowManager was obtained, not a sign that any view is currently added.
     */
    public boolean isAttached() {
        return windowManager != null;
    }

    public void addToWindow(View v) {
        if (isAttached()) {
            if (v.getParent() == null) {
                try {
                    // Failures such as a refused overlay window are logged and swallowed here.
                    windowManager.addView(v, layoutParams);
                } catch (Throwable ex) {
                    LogUtils.d("","Error##" + ex.getMessage());
                }
            }
        }
    }

}
