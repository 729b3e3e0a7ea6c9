package com.fenvaro.marquee;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/**
 * Lets a screen draw under a see-through status bar, so its border runs along the screen's edge.
 */
public class WindowHelper {

    public static void applyWindowStyle(Activity activity, boolean edgeToEdge) {
        if (!edgeToEdge) return;
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
