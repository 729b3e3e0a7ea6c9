package net.fenvaro.android.xmlparser.promotion;

import android.app.Activity;

/**
 * Stand-in for the maker's promotion switch and rate dialog: promotion is off and there is no
 * store to rate in.
 */
public class PromotionUtils {

    public static boolean isPromotionEnabled(Activity activity) {
        return false;
    }

    public static void showRateDialog(Activity activity) {
    }
}
