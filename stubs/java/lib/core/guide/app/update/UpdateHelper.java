package lib.core.guide.app.update;

import android.app.Activity;

/**
 * Stand-in for the maker's in-app update helper: it never looks for or installs an update.
 */
public class UpdateHelper {

    public static void onFirstWindowFocus(Activity activity) {
    }

    /** No update flow is ever started, so no result is this helper's. */
    public static boolean handleActivityResult(Activity activity, int requestCode) {
        return false;
    }
}
