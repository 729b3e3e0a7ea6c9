package net.fenvaro.android.xmlparser.j0;

import android.app.Activity;

/**
 * Stand-in for an obfuscated class of the maker's library (promotion switch): promotion is off.
 */
public class a {

    public static boolean h(Activity activity) {
        return false;
    }
}
