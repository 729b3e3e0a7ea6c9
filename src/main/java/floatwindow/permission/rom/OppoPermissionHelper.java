package floatwindow.permission.rom;

import android.app.Activity;

public class OppoPermissionHelper {

    /** Opens the app's settings page, where this system keeps the floating window switch. */
    public static void applyOppoPermission(Activity activity) {
        RomChecker.openAppSettings(activity);
    }
}
