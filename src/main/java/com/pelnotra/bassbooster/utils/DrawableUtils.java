/*
 * Tints a drawable by wrapping it through DrawableCompat and setting a ColorStateList on the
 * wrapper; callers must use the returned wrapper, not the original.
 */
package com.pelnotra.bassbooster.utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableUtils {
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }
}
