package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.view.MenuItem;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

/**
 * Stand-in for an obfuscated class of the maker's library (gift switch menu): there are no
 * promoted apps, so the switch is hidden and never set up.
 */
public class e0 {

    /** True when there is no promoted app to switch to. */
    public static boolean y() {
        return true;
    }

    public static void a0(Activity activity, MenuItem item, GiftSwitchView view) {
    }
}
