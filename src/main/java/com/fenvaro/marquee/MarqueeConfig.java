package com.fenvaro.marquee;

import android.app.Activity;

/**
 * Made ready before a screen sets its content view, so its border views start with the saved
 * edge-lighting settings.
 */
public class MarqueeConfig {

    public static void init(Activity activity, boolean reload) {
        if (reload) MarqueeCache.clear();
        MarqueeCache.load(activity);
    }
}
