package com.fenvaro.musicwidgetlib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenvaro.musicwidgetlib.widget.WidgetActivity;

import floatwindow.permission.rom.RomChecker;

public class WidgetUtils {

    /**
     * Opens the widget picker, its toolbar in the given color resource; the picker asks the
     * launcher to pin the chosen widget or shows the steps to add it by hand.
     */
    public static void showAddWidgetDialog(Activity activity, int primaryColorRes) {
        Intent intent = new Intent("com.pelnotra.bassbooster.MusicService.add_widget");
        intent.setClass(activity, WidgetActivity.class);
        intent.putExtra("primaryColor", activity.getResources().getColor(primaryColorRes));
        activity.startActivity(intent);
    }

    /** MIUI takes a pin request without showing it unless the user allowed home-screen shortcuts. */
    public static boolean isRestricted() {
        return RomChecker.isMiuiRom();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
