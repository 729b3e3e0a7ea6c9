/*
 * Holds two static helpers. One formats a duration in seconds as minutes, seconds and tenths. The
 * other measures the navigation bar height from display metrics.
 */
package app.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.math.BigDecimal;

public class MediaUtils {
    /**
     * Seconds are rounded half-up to one decimal and carried into minutes at 60: 125.96 gives
     * 02:06.0 and 59.96 gives 01:00.0.
     */
    public static String formatTime(double time) {
        int dm_minutes = (int) (time / 60);
        double dm_i_seconds;
        try {
            dm_i_seconds = new BigDecimal(time % 60).setScale(1,
                    BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (NumberFormatException e) {
            dm_i_seconds = (time % 60);
        }
        if (dm_i_seconds >= 60) {
            dm_minutes++;
            dm_i_seconds -= 60;
        }
        int dm_seconds = (int) dm_i_seconds;
        int dm_ms = (int) ((dm_i_seconds * 10) % 10);
        return String.format("%02d", dm_minutes) + ":"
                + String.format("%02d", dm_seconds)
                + "." + String.format("%d", dm_ms);
    }

    public static int getNavigationBarHeight(Context context) {
        if (context == null)
            return 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        int hasNavigationBar = 0;
        try {
            // getRealMetrics is reached by reflection and reports the full screen height.
            // Subtracting the height the display reports as usable leaves the bar height, and on
            // any failure the result stays 0.
            Class c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(defaultDisplay, dm);
            hasNavigationBar = dm.heightPixels - wm.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNavigationBar;
    }
}
