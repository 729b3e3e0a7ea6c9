package com.fenvaro.marquee;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The edge-lighting settings, read once from the "setting_preference" file and kept until
 * clear() after they change.
 */
public class MarqueeCache {
    static final String PREFS = "setting_preference";
    static final String KEY_ENABLE = "marquee_enable";
    static final String KEY_WIDTH = "marquee_width";
    static final String KEY_SPEED = "marquee_speed";
    static final String KEY_RADIUS = "marquee_radius";
    static final String KEY_COLORS = "marquee_colors";
    /** The colour sets to choose from; the first is the default. */
    public static final int[][] COLOR_SETS = {
            {0xFFFF1744, 0xFFFFEA00, 0xFF00E676, 0xFF2979FF, 0xFFD500F9, 0xFFFF1744},
            {0xFF00E5FF, 0xFF2979FF, 0xFF00E5FF},
            {0xFFFF9100, 0xFFFF1744, 0xFFFF9100}};

    private static boolean loaded;
    static boolean enabled;
    static int widthDp;
    static int speed;
    static int radiusDp;
    static int colorSet;

    public static void clear() {
        loaded = false;
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static void load(Context context) {
        if (loaded) return;
        SharedPreferences prefs = prefs(context);
        enabled = prefs.getBoolean(KEY_ENABLE, false);
        widthDp = prefs.getInt(KEY_WIDTH, 2);
        speed = prefs.getInt(KEY_SPEED, 5);
        radiusDp = prefs.getInt(KEY_RADIUS, 0);
        colorSet = Math.min(prefs.getInt(KEY_COLORS, 0), COLOR_SETS.length - 1);
        loaded = true;
    }
}
