/*
 * Holds process-wide equalizer switches and the preset index as static fields, and sends two kinds
 * of broadcast. One broadcast carries no extras, only a fixed action that tells listeners the
 * equalizer status changed. The other carries a song's id, track and artist under an action chosen
 * by the caller.
 */
package com.pelnotra.bassbooster.utils;

import android.content.Context;
import android.content.Intent;

public class EqualizerBroadcasts {

    public static boolean eqEnabled;
    public static boolean bassEnabled;
    public static boolean virtualizerEnabled;
    /**
     * Starts at preset 6 until some other code overwrites it.
     */
    public static int presetIndex = 6;


    public static void sendEqStatusBroadcast(Context context) {
        // Receivers get no data in the intent and must read the current state elsewhere, such as
        // from the static fields above.
        Intent intent = new Intent("ask.com.kuxun.equalizer.eq.status");
        context.sendBroadcast(intent);
    }

    @SuppressWarnings("unused")
    public static void sendSongInfoForEq(Context context, int id, String track, String artist, String action) {
        // The broadcast is skipped when track or artist is null, but the log below still runs in
        // that case.
        if (track != null && artist != null) {
            try {
                Intent intent = new Intent(action);
                intent.putExtra("id", id);
                intent.putExtra("track", track);
                intent.putExtra("artist", artist);
                context.sendBroadcast(intent);
            } catch (Exception e) {
                LogUtils.d("测试--", "#EQUtils#sendSongInfoForEQ#异常：" + e.getMessage());
            }
        }
        LogUtils.d("测试--", "#EQUtils#sendSongInfoForEQ#发送的信息为：id=" + id + " track=" + track + " artist=" +artist);
    }

}
