package com.fenvaro.musicwidgetlib.utils;

import android.app.Activity;
import android.os.Build;

public class ThemeUtils {

    /** Paints the status bar in the screen's primary color when statusBar is set. */
    public static void applyPrimaryColor(Activity activity, int color, boolean statusBar) {
        if (statusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
