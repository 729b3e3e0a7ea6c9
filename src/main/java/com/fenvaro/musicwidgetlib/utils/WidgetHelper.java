package com.fenvaro.musicwidgetlib.utils;

import android.content.Context;

/**
 * Called once after the user adds a standard or list widget.
 */
public class WidgetHelper {

    public static void onStandardWidgetAdded(Context context) {
        WidgetTracker.trackAddSuccess(context);
    }

    public static void onListWidgetAdded(Context context) {
        WidgetTracker.trackAddSuccess(context);
    }
}
