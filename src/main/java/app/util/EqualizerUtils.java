package app.util;

import android.content.Context;
import android.os.Build;

/**
 * Equalizer helpers: band mode, stored level arrays and sizes.
 */
public class EqualizerUtils {

    /**
     * DynamicsProcessing (API 28) carries the ten-band engine; older devices use the five-band
     * Equalizer.
     */
    public static boolean useDynamicsProcessing() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean isTenBand() {
        return useDynamicsProcessing();
    }

    /**
     * True where the ten-band panel is used: it scrolls, so the screen shows the engine's own
     * levels however many there are.
     */
    public static boolean isLegacyDevice() {
        return useDynamicsProcessing();
    }

    /**
     * Parses the stored form written by Arrays.toString, e.g. "[300, 0, 0, 0, 300]"; null when
     * the text is not such a list.
     */
    public static int[] parseIntArray(String text) {
        if (text == null) {
            return null;
        }
        String body = text.trim();
        if (!body.startsWith("[") || !body.endsWith("]")) {
            return null;
        }
        body = body.substring(1, body.length() - 1).trim();
        if (body.isEmpty()) {
            return new int[0];
        }
        String[] parts = body.split(",");
        int[] values = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                values[i] = Integer.parseInt(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return values;
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
