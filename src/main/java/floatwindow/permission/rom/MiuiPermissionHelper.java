package floatwindow.permission.rom;

import android.app.Activity;

public class MiuiPermissionHelper {

    /** Opens the app's settings page, where this system keeps the floating window switch. */
    public static void applyMiuiPermission(Activity activity) {
        RomChecker.openAppSettings(activity);
    }
}
