package floatwindow.permission.rom;

import android.app.Activity;

public class VivoPermissionHelper {

    /** Opens the app's settings page, where this system keeps the floating window switch. */
    public static void applyVivoPermission(Activity activity) {
        RomChecker.openAppSettings(activity);
    }
}
