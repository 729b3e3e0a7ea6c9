package net.fenvaro.android.xmlparser.promo;

import android.app.Activity;

/**
 * Stand-in for the maker's gift switch: no promoted apps, so the gift menu stays hidden.
 */
public class GiftUtils {

    public static boolean isGiftEnabled(Activity activity) {
        return false;
    }
}
