/*
 * Shows short or long toasts from a string resource or from text. showToast uses the
 * MusicPlayerApp instance as its context, so it needs no Context from the caller.
 */
package com.pelnotra.bassbooster.utils;

import android.content.Context;
import android.widget.Toast;

import com.pelnotra.bassbooster.MusicPlayerApp;

public class ToastUtils {

    public static void showLongToast(Context context, int id) {
        Toast.makeText(context, id, Toast.LENGTH_LONG).show();
    }

    public static void showShortToast(Context context, int id) {
        Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resid) {
        Toast.makeText(MusicPlayerApp.getInstance(), resid, Toast.LENGTH_SHORT).show();
    }

    public static void showShortText(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
