package com.pelnotra.bassbooster.utils;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {

    /** Detaches the view so it can be added to another parent. */
    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
