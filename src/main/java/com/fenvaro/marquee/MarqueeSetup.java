package com.fenvaro.marquee;

import android.app.Activity;

/**
 * The main screen's edge-lighting set-up: the same as MarqueeConfig.init.
 */
public class MarqueeSetup {

    public static void init(Activity activity, boolean reload) {
        MarqueeConfig.init(activity, reload);
    }
}
