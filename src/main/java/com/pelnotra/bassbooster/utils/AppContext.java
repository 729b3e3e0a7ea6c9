package com.pelnotra.bassbooster.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import lib.core.common.utils.DensityUtils;

/**
 * Static access to the application (MusicPlayerApp) for code that has no Context at hand.
 */
public class AppContext {

    /**
     * The running application, read from the framework's current ActivityThread the way
     * ActivityHelper reads its activities. Null before the application exists.
     */
    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            LogUtils.e("AppContext#getContext#" + e.getMessage());
            return null;
        }
    }

    public static Context get() {
        return getContext();
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    public static String getString(int id) {
        return getContext().getString(id);
    }

    public static Drawable getDrawable(int id) {
        return getContext().getDrawable(id);
    }

    public static int dp2px(int dp) {
        return DensityUtils.dpToPx(getContext(), dp);
    }

    /** Runs at once on the main thread, otherwise posts to it. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
