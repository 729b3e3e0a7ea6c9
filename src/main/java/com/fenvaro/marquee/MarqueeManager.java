package com.fenvaro.marquee;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps the border views on screen and switches edge lighting on and off for all of them.
 */
public class MarqueeManager {
    private static final Set<MarqueeSweepGradientView> views =
            Collections.newSetFromMap(new WeakHashMap<>());

    static void add(MarqueeSweepGradientView view) {
        views.add(view);
    }

    static List<MarqueeSweepGradientView> viewsOf(Activity activity) {
        List<MarqueeSweepGradientView> list = new ArrayList<>();
        for (MarqueeSweepGradientView view : views) {
            if (view.getContext() == activity) list.add(view);
        }
        return list;
    }

    public static void start(Activity activity) {
        setEnabled(activity, true);
    }

    public static void stop(Activity activity) {
        setEnabled(activity, false);
    }

    private static void setEnabled(Activity activity, boolean enabled) {
        MarqueeCache.prefs(activity).edit().putBoolean(MarqueeCache.KEY_ENABLE, enabled).apply();
        MarqueeCache.clear();
        for (MarqueeSweepGradientView view : views) {
            view.applySettings();
        }
    }

    /** Stops every border's animation and forgets the views. */
    public static void release() {
        for (MarqueeSweepGradientView view : views) {
            view.setRunning(false);
        }
        views.clear();
    }
}
