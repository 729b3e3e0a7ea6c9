package app.view;

import android.view.View;

public class LayoutUtils {

    /** Moves the view to the given y (pixels from its parent's top); used to slide lists. */
    public static void setY(View view, int y) {
        view.setY(y);
    }
}
