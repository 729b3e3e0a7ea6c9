package lib.core.common.utils;

import android.content.Context;

public class DensityUtils {

    /** dp to whole pixels, rounded: 5 dp at density 3 gives 15. */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }
}
