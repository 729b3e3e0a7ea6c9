package com.fenvaro.marquee;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

/**
 * What the screens call to show the edge-lighting border: it turns while music plays and stands
 * still while paused.
 */
public class MarqueeUtils {
    public static final int REQUEST_SETTINGS = 1022;
    private static final long FADE_MS = 300;

    public interface MarqueeCallback {
        void onMarqueeHidden();
    }

    public static void init(Application application) {
        MarqueeCache.clear();
        MarqueeCache.load(application);
    }

    public static void startMarquee(Activity activity, MarqueeSweepGradientView view, boolean playing) {
        if (view == null) return;
        MarqueeManager.add(view);
        view.animate().cancel();
        view.setAlpha(1f);
        view.applySettings();
        view.setRunning(playing);
    }

    public static void updateMarquee(Activity activity, MarqueeSweepGradientView view, boolean playing) {
        startMarquee(activity, view, playing);
    }

    public static void updatePlayState(Activity activity, MarqueeSweepGradientView view, boolean playing) {
        startMarquee(activity, view, playing);
    }

    public static void animateMarquee(Activity activity, MarqueeSweepGradientView view, boolean running) {
        if (view != null) view.setRunning(running);
    }

    public static void animateMarquees(Activity activity, MarqueeSweepGradientView[] views, boolean running) {
        for (MarqueeSweepGradientView view : views) animateMarquee(activity, view, running);
    }

    public static void setMarqueeSize(MarqueeSweepGradientView[] views, int width, int height) {
        for (MarqueeSweepGradientView view : views) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) continue;
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    public static void setMarqueePadding(Activity activity, MarqueeSweepGradientView[] views, int left, int top,
                                         int right, int bottom, boolean playing) {
        for (MarqueeSweepGradientView view : views) {
            view.setPadding(left, top, right, bottom);
            startMarquee(activity, view, playing);
        }
    }

    public static void initSmallCircle(Activity activity, MarqueeSmallCircleView view) {
        if (view != null) view.applySettings();
    }

    /** After the settings screen (request 1022) the settings are read again. */
    public static void handleResult(Activity activity, int requestCode) {
        if (requestCode == REQUEST_SETTINGS) MarqueeCache.clear();
    }

    /** Fades the shown borders out before the callback runs; otherwise the callback runs at once. */
    public static void showMarqueeOverlay(Activity activity, boolean shown, final MarqueeCallback callback) {
        if (!shown) {
            callback.onMarqueeHidden();
            return;
        }
        for (MarqueeSweepGradientView view : MarqueeManager.viewsOf(activity)) {
            view.animate().alpha(0f).setDuration(FADE_MS).start();
        }
        activity.getWindow().getDecorView().postDelayed(callback::onMarqueeHidden, FADE_MS);
    }
}
