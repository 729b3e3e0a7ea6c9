package floatwindow.permission.rom;

import android.app.Activity;

public class FlymePermissionHelper {

    /** Opens the app's settings page, where this system keeps the floating window switch. */
    public static void applyFlymePermission(Activity activity) {
        RomChecker.openAppSettings(activity);
    }
}
