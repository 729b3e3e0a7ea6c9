package com.fenvaro.musicwidgetlib.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * The PendingIntents behind the widget buttons: click actions go as broadcasts to the widget
 * receivers, which hand them to the player; the cover and title open the app.
 */
public class WidgetIntents {
    private static final int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

    /** A click action of the equalizer widget. */
    public static PendingIntent actionIntent(Context context, String action) {
        Intent intent = new Intent(action).setClass(context, MusicManager.getInstance().getWidgetClass());
        return PendingIntent.getBroadcast(context, 0, intent, FLAGS);
    }

    /** A click action of the player widgets. */
    public static PendingIntent buildActionIntent(Context context, String action) {
        Intent intent = new Intent(action).setClass(context, MusicManager.getInstance().getReceiverClass());
        return PendingIntent.getBroadcast(context, 0, intent, FLAGS);
    }

    public static PendingIntent buildOpenAppIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return PendingIntent.getActivity(context, 0, intent, FLAGS);
    }

    public static PendingIntent coverIntent(Context context) {
        return buildOpenAppIntent(context);
    }

    /** Opens the equalizer screen. */
    public static PendingIntent eqImageIntent(Context context) {
        Intent intent = new Intent().setClassName(context, "com.pelnotra.bassbooster.activities.EQActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 1, intent, FLAGS);
    }
}
