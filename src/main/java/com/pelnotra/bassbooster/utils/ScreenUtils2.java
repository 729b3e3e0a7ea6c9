/*
 * Holds screen metrics and app storage paths in static fields that initDisplayMetrics fills, so it
 * must run before they are read; until then density and height are zero. Also formats second
 * counts as mm:ss.
 */
package com.pelnotra.bassbooster.utils;

import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * 屏幕显示和存储路径等相关的工具类
 */
public class ScreenUtils2 {

    public static float screenDensity;
    public static int screenHeight;

    //默认的处理音乐文件的存储路径
    public static String appStoragePath = "";
    public static String lrcPath = appStoragePath + "/lrc/";

    public static boolean displayReady;

    public static void initDisplayMetrics(Context context) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        final int screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        screenDensity = displayMetrics.density;
        try {
            // getExternalFilesDir returns null when external storage is unavailable. That case,
            // and any thrown error, both fall back to "PodPlayer" under the shared external
            // storage root.
            File fileAppRoot = context.getExternalFilesDir(null);
            if (fileAppRoot != null) {
                appStoragePath = fileAppRoot.getAbsolutePath() + "/PodPlayer";
                // lrcPath is recomputed on every call because its field initializer ran only once,
                // before appStoragePath was set.
                lrcPath = appStoragePath + "/lrc/";
            } else {
                appStoragePath = Environment.getExternalStorageDirectory().getPath() + "/PodPlayer";
                lrcPath = appStoragePath + "/lrc/";
            }
        } catch (Throwable e) {
            LogUtils.d("", "Error##" + e.getMessage());
            appStoragePath = Environment.getExternalStorageDirectory().getPath() + "/PodPlayer";
            lrcPath = appStoragePath + "/lrc/";
        }
    }

    /**
     * 把以秒为单位的时间戳(time)，转化成mm:ss的格式
     */
    public static String formatDuration(int time) {
        StringBuilder builder = new StringBuilder();
        // Minutes are not wrapped into hours: 125 gives "02:05" and 3725 gives "62:05".
        long mm = time / 60;
        builder.append(mm < 10 ? "0" : "").append(mm).append(":");
        long ss = time % 60;
        builder.append(ss < 10 ? "0" : "").append(ss);
        return builder.toString();
    }
}
