package com.fenvaro.musicwidgetlib.utils;

import android.content.Context;

/**
 * Notes widget events in the log (no analytics).
 */
public class WidgetTracker {

    public static void trackPageOpen(Context context) {
        WidgetLogger.log("WidgetTracker", "widget page opened");
    }

    public static void trackAddSuccess(Context context) {
        WidgetLogger.log("WidgetTracker", "widget added");
    }
}
