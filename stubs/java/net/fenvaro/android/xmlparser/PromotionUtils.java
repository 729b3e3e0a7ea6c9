package net.fenvaro.android.xmlparser;

import android.app.Activity;

/**
 * Stand-in for the maker's promotion utilities: the same answer as PromotionHelper.
 */
public class PromotionUtils {

    public static boolean isAdRemoved(Activity activity) {
        return PromotionHelper.isAdsRemoved(activity);
    }
}
