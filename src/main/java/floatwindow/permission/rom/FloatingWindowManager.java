package floatwindow.permission.rom;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Tells whether the app may draw over other apps, which the floating player and the desktop
 * lyrics need.
 */
public class FloatingWindowManager {
    private static final FloatingWindowManager INSTANCE = new FloatingWindowManager();

    public static FloatingWindowManager getInstance() {
        return INSTANCE;
    }

    public boolean checkPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public boolean hasPermission(Context context) {
        return checkPermission(context);
    }

    public boolean hasOverlayPermission(Context context) {
        return checkPermission(context);
    }

    /**
     * The floating player shows whenever it is switched on and may draw over other apps, so with
     * the "open_floating" setting this tells whether it is on screen.
     */
    public boolean isFloatingShown(Context context) {
        return checkPermission(context);
    }
}
