/*
 * Stand-in for Google Mobile Ads (play-services-ads, not served): the SDK entry point. Nothing is
 * initialised and no ad is ever loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static boolean appMuted;

    public static void initialize(Context context) {
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }
}
